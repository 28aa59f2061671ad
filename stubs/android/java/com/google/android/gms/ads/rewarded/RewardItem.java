// Stands in for the ad service's reward of a rewarded ad.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
