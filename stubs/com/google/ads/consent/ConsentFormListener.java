// Stand-in for the Google consent SDK's ConsentFormListener (com.google.android.ads.consent:consent-library).
// The app overrides all four callbacks; the stand-in form only ever calls onConsentFormError.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
