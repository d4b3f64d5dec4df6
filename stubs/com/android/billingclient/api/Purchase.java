// Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing, the 1.x API).
// With no store, the stand-in client never hands one out; the app reads only its token.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    private Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
