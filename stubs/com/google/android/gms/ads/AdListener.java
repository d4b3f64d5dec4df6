// Stand-in for Google Mobile Ads' AdListener (play-services-ads, the API before version 20).
// The app overrides onAdClosed; no ad ever opens, so nothing calls it here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
