// Stands in for the Branch link service's error; the stand-in never fails, so none is made.
package io.branch.referral;

public class BranchError {
}
