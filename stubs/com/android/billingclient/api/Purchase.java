// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 5.x): a purchase as
// a JSON object, zzc, which the app reads directly ("purchaseTime"). In the JSON, "purchaseState" 0
// is purchased and 4 pending.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String originalJson;
    private final String signature;
    public final JSONObject zzc;

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.zzc = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = zzc.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        } else if (zzc.has("productId")) {
            skus.add(zzc.optString("productId"));
        }
        return skus;
    }

    public int getPurchaseState() {
        switch (zzc.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return zzc.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return zzc.optString("token", zzc.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson + ", signature: " + signature;
    }
}
