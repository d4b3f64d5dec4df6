// Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient:billing, the 1.x API).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
