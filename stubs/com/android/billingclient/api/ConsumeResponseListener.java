// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient:billing, the 1.x API).
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
