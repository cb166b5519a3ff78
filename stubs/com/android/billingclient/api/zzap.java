// Stand-in for com.android.billingclient.api.zzap (Google Play Billing Library 5.x, obfuscated): the
// connection to the store's billing service, which reports the setup to the app's listener.
package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class zzap implements ServiceConnection {
    private final BillingClientImpl client;
    private final BillingClientStateListener listener;

    public zzap(BillingClientImpl client, BillingClientStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.zza = 2;
        client.zzc.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(zzbb.zzl);
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.zza = 0;
        client.zzc.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingServiceDisconnected();
            }
        });
    }
}
