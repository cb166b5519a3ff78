/*
 * Stores the queried SKU details on InAppBilling, makes the first one the SKU to buy, posts its
 * price to the price LiveData and repeats any purchase() deferred before loading.
 */
package com.talretec.activities.upgrade

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

class SkuDetailsResponseListener(val billing: InAppBilling) : com.android.billingclient.api.SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>?) {
        billing.list=list
        if(list!!.size>0){
            val detail = list[0]
            billing.sku = detail

            billing.price.postValue(detail.zzb.optString("price"))
            if(billing.purchaseOnLoad) billing.purchase()
        }
    }

}
