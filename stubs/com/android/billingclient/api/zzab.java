// Stand-in for com.android.billingclient.api.zzab (Google Play Billing Library 5.x, obfuscated): the
// call that asks the store for a buy intent with extra params. The stand-in store answers it.
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class zzab implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final String productId;
    private final String skuType;

    public zzab(BillingClientImpl client, int apiVersion, String productId, String skuType,
                BillingFlowParams params, Bundle extraParams) {
        this.client = client;
        this.productId = productId;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() {
        return client.buyIntent(productId, skuType);
    }
}
