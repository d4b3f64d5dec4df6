// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient:billing, the 1.x API).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
