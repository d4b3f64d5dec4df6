// Stand-in for the Google consent SDK's ConsentForm and its Builder (com.google.android.ads.consent:consent-library).
// There is no form server here: load() answers onConsentFormError on the main looper, show() does nothing.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Carries the builder's listener, privacy URL and ad options, yet only the listener is ever read
 * here; the URL and both options go unused, while the consent SDK builds its web form from them.
 */
public class ConsentForm {
    private final ConsentFormListener listener;
    private final URL privacyUrl;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;

    private ConsentForm(Builder builder) {
        this.listener = builder.listener;
        this.privacyUrl = builder.privacyUrl;
        this.personalizedOption = builder.personalizedOption;
        this.nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormError("No consent form service is available");
                }
            }
        });
    }

    public void show() {
        // The form never loads, so there is nothing to show.
    }

    public static class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            this.personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            this.nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
