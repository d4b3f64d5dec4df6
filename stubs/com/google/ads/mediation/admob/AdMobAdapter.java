// Stand-in for the AdMob mediation adapter class (play-services-ads).
// An empty marker: the app only names AdMobAdapter.class when it adds network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
