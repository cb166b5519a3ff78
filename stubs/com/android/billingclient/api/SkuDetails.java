// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library 5.x): a product
// as a JSON object, zzb, which the app reads directly ("productId", "type", "price", ...); zzd() is
// the package name the product belongs to.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    public final JSONObject zzb;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.zzb = new JSONObject(jsonSkuDetails);
        if (zzb.optString("productId").isEmpty()) throw new IllegalArgumentException("SKU cannot be empty.");
        if (zzb.optString("type").isEmpty()) throw new IllegalArgumentException("SkuType cannot be empty.");
    }

    public String getType() {
        return zzb.optString("type");
    }

    public String zzd() {
        return zzb.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
