/*
 * Supplies the consume callback that PurchasesResponseListener passes to consumeAsync as a method
 * reference.
 */
package com.talretec.activities.upgrade

import com.android.billingclient.api.BillingResult

object ConsumeResponseListener{
    fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
    }
}
