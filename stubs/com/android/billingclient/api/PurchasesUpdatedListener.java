// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing, the 1.x API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
