// Stands in for the ad service's entry point: it only logs what it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";

    public static void initialize(Context context) {
        Log.d(TAG, "initialized for " + context.getPackageName());
    }

    public static void setRequestConfiguration(RequestConfiguration c) {
        Log.d(TAG, "test devices " + c.testDeviceIds + ", under age " + c.tagForUnderAgeOfConsent
                + ", child directed " + c.tagForChildDirectedTreatment + ", rating " + c.maxAdContentRating);
    }
}
