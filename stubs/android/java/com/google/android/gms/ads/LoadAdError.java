// Stands in for the ad service's load error; the stand-in never fails, so none is made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
