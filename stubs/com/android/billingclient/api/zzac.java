// Stand-in for com.android.billingclient.api.zzac (Google Play Billing Library 5.x, obfuscated): the
// call that asks the store for a plain buy intent. The stand-in store answers it.
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class zzac implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final String productId;
    private final String skuType;

    public zzac(BillingClientImpl client, String productId, String skuType) {
        this.client = client;
        this.productId = productId;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() {
        return client.buyIntent(productId, skuType);
    }
}
