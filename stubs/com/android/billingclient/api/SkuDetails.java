// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing, the 1.x API).
// With no store, the stand-in client never hands one out; the app reads only its price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    private SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
