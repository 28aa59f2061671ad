// Stands in for the ad service's error type; the stand-in never fails, so none is made.
package com.google.android.gms.ads;

public class AdError {
}
