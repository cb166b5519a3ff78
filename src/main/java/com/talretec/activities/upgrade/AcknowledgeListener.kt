/*
 * Finishes the activity held by InAppBilling whenever an acknowledgement response arrives,
 * whatever its result code.
 */
package com.talretec.activities.upgrade

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

class AcknowledgeListener(val billing: InAppBilling) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        billing.context.finish()
    }
}
