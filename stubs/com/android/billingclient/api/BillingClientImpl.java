// Stand-in for com.android.billingclient.api.BillingClientImpl (Google Play Billing Library 5.x),
// which Maven Central does not serve, with the obfuscated members the app's own setup and purchase
// code (activities/upgrade/InAppBilling.kt) uses.
//
// It talks to no store. A client is connected as soon as it is built; the store it stands for sells
// one product, "exportability_ab" (in-app, with a price), and a purchase is answered as cancelled by
// the user, so nothing is ever bought and queryPurchasesAsync finds nothing. Only test code may set
// answersPaid: the store then completes each purchase, reports it to the app's PurchasesUpdatedListener
// and keeps it (in this client) for queryPurchasesAsync, acknowledgePurchase and consumeAsync.
package com.android.billingclient.api;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class BillingClientImpl extends BillingClient {
    /**
     * Test seam: true makes the stand-in store complete purchases (paid). The app never sets it;
     * false, the default, answers every purchase as cancelled by the user.
     */
    public static volatile boolean answersPaid = false;

    private static final String PRODUCT_ID = "exportability_ab";

    private static final ExecutorService executor = Executors.newFixedThreadPool(
            com.google.android.gms.internal.play_billing.zzb.zza, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "PlayBillingLibrary-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });

    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public volatile int zza;
    /** The library version, sent with store requests. */
    public final String zzb = "5.0.0-stand-in";
    /** The main thread, where every listener is called. */
    public final Handler zzc = new Handler(Looper.getMainLooper());
    public final BillingBroadcastManager zzd;
    public final Context zze;
    public ServiceConnection zzg;
    /** Features of the store: subscriptions, extra params (v6), v9, offer id tokens, SKU package
     * names (v15), multi-item purchases, ProductDetails (v17); then the app's pending purchases
     * switch and alternative billing. */
    public boolean zzh = true, zzk = true, zzm = true, zzp = true, zzq = true, zzr = true, zzs = true;
    public boolean zzt, zzu;

    private final PurchasesUpdatedListener listener;
    /** What this client has bought from the stand-in store and not consumed. */
    private final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());

    BillingClientImpl(Context context, PurchasesUpdatedListener listener, boolean pendingPurchases) {
        Context app = context.getApplicationContext();
        this.zze = app != null ? app : context;
        this.listener = listener;
        this.zzd = new BillingBroadcastManager(zze, listener);
        this.zzt = pendingPurchases;
        // nothing to bind to: the stand-in store is there from the start
        this.zza = 2;
    }

    @Override
    public boolean isReady() {
        return zza == 2;
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> found = new ArrayList<>();
                for (String sku : params.skus) {
                    JSONObject product = product(sku);
                    if (product == null || !product.optString("type").equals(params.skuType)) continue;
                    try {
                        found.add(new SkuDetails(product.toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                zzc.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResponse(zzbb.zzl, found);
                    }
                });
            }
        });
    }

    @Override
    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) if (p.zzc.optString("type").equals(skuType)) found.add(p);
        }
        zzc.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(zzbb.zzl, found);
            }
        });
    }

    @Override
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        Purchase purchase = find(token);
        final BillingResult result = purchase != null && owned.remove(purchase)
                ? zzbb.zzl
                : zzbb.result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        zzc.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = find(params.purchaseToken);
        final BillingResult result;
        if (purchase == null) {
            result = zzbb.result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        } else {
            try {
                purchase.zzc.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result = zzbb.zzl;
        }
        zzc.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /** Reports a purchase-flow result without purchases to the app's listener. */
    public void zzG(final BillingResult result) {
        zzc.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, null);
            }
        });
    }

    /**
     * Runs call on a worker thread. If it has not finished after timeoutMillis (measured on
     * handler's thread), it is cancelled and onTimeout, if given, runs there.
     */
    public <T> Future<T> zzJ(Callable<T> call, long timeoutMillis, final Runnable onTimeout, Handler handler) {
        final Future<T> future = executor.submit(call);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone()) {
                    future.cancel(true);
                    if (onTimeout != null) onTimeout.run();
                }
            }
        }, (long) (timeoutMillis * 0.95));
        return future;
    }

    /** The store's answer to a buy-intent request (zzab, zzac): RESPONSE_CODE and DEBUG_MESSAGE. */
    Bundle buyIntent(String productId, String skuType) {
        Bundle answer = new Bundle();
        JSONObject product = product(productId);
        if (product == null || !product.optString("type").equals(skuType)) {
            return code(answer, BillingResponseCode.ITEM_UNAVAILABLE, "The requested product is not available for purchase.");
        }
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getSkus().contains(productId))
                    return code(answer, BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        if (!answersPaid) {
            return code(answer, BillingResponseCode.USER_CANCELED, "The purchase was cancelled: nothing was bought.");
        }
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.stand-in-" + UUID.randomUUID());
            json.put("packageName", zze.getPackageName());
            json.put("productId", productId);
            json.put("type", skuType);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", "stand-in-token-" + UUID.randomUUID());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(purchase);
        zzc.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                listener.onPurchasesUpdated(zzbb.zzl, bought);
            }
        });
        return code(answer, BillingResponseCode.OK, "");
    }

    private static Bundle code(Bundle answer, int code, String message) {
        answer.putInt("RESPONSE_CODE", code);
        answer.putString("DEBUG_MESSAGE", message);
        return answer;
    }

    private Purchase find(String token) {
        synchronized (owned) {
            for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    /** The stand-in store's catalogue: one in-app product. */
    private JSONObject product(String productId) {
        if (!PRODUCT_ID.equals(productId)) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("productId", PRODUCT_ID);
            json.put("type", SkuType.INAPP);
            json.put("title", "Export songs");
            json.put("description", "Export and share songs in every format.");
            json.put("price", "$2.99");
            json.put("price_amount_micros", 2990000L);
            json.put("price_currency_code", "USD");
            json.put("packageName", zze.getPackageName());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
