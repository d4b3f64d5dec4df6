// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, the API before version 20).
// There is no ad server here: initialize does nothing and the rewarded video never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // Nothing to set up without an ad service.
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new NoFillRewardedVideoAd();
    }

    // A rewarded video that never loads: every loadAd answers "no fill" on the main looper.
    private static class NoFillRewardedVideoAd implements RewardedVideoAd {
        private static final int NO_FILL = 3;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the answer arrives, so destroy() silences it.
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(NO_FILL);
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
            // Nothing is loaded, so nothing is shown.
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
        }
    }
}
