// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, the API before version 20).
// There is no ad server: it never loads, isLoaded() is false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Nothing to load.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Never loaded, so never shown.
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
