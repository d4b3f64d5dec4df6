// Stand-in for Google Mobile Ads' AdRequest and its Builder (play-services-ads, the API before version 20).
// It only carries what the app puts in; no request is ever sent.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private final Bundle networkExtras;
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        this.networkExtras = builder.networkExtras;
        this.testDevices = builder.testDevices;
    }

    public static class Builder {
        private final Bundle networkExtras = new Bundle();
        private final List<String> testDevices = new ArrayList<String>();

        public Builder() {
        }

        // The adapter class only names the network; its extras are kept under that name.
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
