// Stand-in for the Google consent SDK's ConsentStatus (com.google.android.ads.consent:consent-library).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
