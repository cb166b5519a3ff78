/*
 * Handles the owned-purchases result requested by InAppBilling.previousPurchases and ignores any
 * non-OK response. Each PURCHASED purchase of sku_id is either consumed, if it was bought
 * recently, or, if it is older, triggers setUpgraded, a toast and finishing the activity.
 */
package com.talretec.activities.upgrade

import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

import gartaBex.GartaBex

class PurchasesResponseListener(val billing:InAppBilling) : com.android.billingclient.api.PurchasesResponseListener {
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        list: List<Purchase>
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        list.forEach{purchase->
            //is the product one of our products
            val product=purchase.skus.firstOrNull{sku->sku==billing.sku_id}
            if(product!=null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
                // purchases younger than 1471228928 ms (about 17 days) are consumed
                val creationTime=purchase.zzc.optLong("purchaseTime")
                // For example, a purchase made 10 days ago still gives a sum ahead of now, so it
                // is consumed, while one made 20 days ago takes the upgrade path. A missing
                // purchaseTime reads as 0 and also takes the upgrade path.
                val anyWereRefundedInThePast12Months = creationTime+1471228928 > System.currentTimeMillis()
                if(anyWereRefundedInThePast12Months) {
                    val purchaseToken = purchase.purchaseToken
                    val billingClient=billing.billingClient
                    val consumeParams = ConsumeParams.newBuilder().apply {
                        zza = purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                    }.build()
                    billingClient.consumeAsync(consumeParams, ConsumeResponseListener::onConsumeResponse)
                }else {
                    GartaBex.implementation?.setUpgraded(billing.context, 365)
                    Toast.makeText(billing.context, "upgraded", Toast.LENGTH_LONG).show()
                    billing.context.finish()
                }
            }
        }
    }
}
