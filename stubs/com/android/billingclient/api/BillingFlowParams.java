// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library 5.x), with
// the obfuscated fields the app fills itself: zza has-extra-params flag (the SKU names its package),
// zzb account id, zzc profile id, zzd subscription update, zze product-details params, zzf SKU
// details, zzg personalized offer.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    public boolean zza;
    public String zzb;
    public String zzc;
    public SubscriptionUpdateParams zzd;
    public List<Object> zze;
    public ArrayList<SkuDetails> zzf;
    public boolean zzg;

    public BillingFlowParams() {
    }

    /** zza the old purchase token, zzb the proration mode (0 none). */
    public static class SubscriptionUpdateParams {
        public String zza;
        public int zzb;

        public SubscriptionUpdateParams() {
        }

        /** zzb: true when no old purchase needs to be named. */
        public static class Builder {
            public boolean zzb;

            public Builder() {
            }
        }
    }
}
