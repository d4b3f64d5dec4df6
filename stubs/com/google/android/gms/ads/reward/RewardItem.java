// Stand-in for Google Mobile Ads' RewardItem (play-services-ads, the API before version 20).
// The app only receives it in onRewarded and reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
