// Stand-in for com.android.billingclient.api.ConsumeParams (Google Play Billing Library 5.x). The app
// sets the builder's token field, zza, directly.
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public String zza;

        private Builder() {
        }

        public ConsumeParams build() {
            if (zza == null) throw new IllegalArgumentException("Purchase token must be set");
            return new ConsumeParams(zza);
        }
    }
}
