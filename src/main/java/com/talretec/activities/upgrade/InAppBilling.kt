/*
 * Connects a Play Billing client for one in-app product, loads its details and price, launches the
 * purchase screen and grants the upgrade when a purchase arrives. Construction starts the
 * connection through startSetup. A successful setup queries owned purchases, handled by
 * PurchasesResponseListener, and the product details, handled by SkuDetailsResponseListener, which
 * fills sku and may call purchase(). purchase() either defers by setting purchaseOnLoad or builds
 * the buy request directly on BillingClientImpl fields and starts ProxyBillingActivity with the
 * returned intent. New purchases come back to onPurchasesUpdated, which calls setUpgraded and
 * acknowledges them, and AcknowledgeListener then finishes the hosting activity.
 */
package com.talretec.activities.upgrade

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.zzab
import com.android.billingclient.api.zzac
import com.android.billingclient.api.zzap
import com.android.billingclient.api.zzbb
import com.google.android.gms.internal.play_billing.zzaa
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zzu

import gartaBex.GartaBex

import java.util.ArrayList
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The activity is the billing context, the toast context, the source of the PROXY_PACKAGE intent
 * extra and the screen that is finished once a purchase is acknowledged or found.
 */
class InAppBilling(val context:android.app.Activity) : PurchasesUpdatedListener {
    /**
     * Receives the first SKU's price text from SkuDetailsResponseListener through postValue, so
     * observers get it on the main thread even when the query callback runs on another thread.
     */
    val price = MutableLiveData<String>()
    /**
     * The only product this class buys or recognises; purchases whose skus lack it are ignored
     * here and in PurchasesResponseListener.
     */
    val sku_id="exportability_ab"
    /**
     * Set when purchase() is called before the SKU details arrive; SkuDetailsResponseListener
     * checks it and calls purchase() again once sku is filled.
     */
    var purchaseOnLoad=false

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: List<Purchase>?
    ) {
        // Any non-OK result, a user cancellation included, grants nothing and changes no state.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        // Keeps only completed purchases of sku_id that are not yet acknowledged; a pending
        // purchase is skipped until a later update reports it as PURCHASED, and a null list gives
        // null, so the loop below does nothing.
        val notAcknowledged=list?.filter{purchase-> purchase.skus.any { sku->sku==sku_id } &&
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged}
        notAcknowledged?.forEach{
            // The builder only holds the token; the coroutine reads it back from zza and builds
            // fresh params.
            val params=AcknowledgePurchaseParams.newBuilder().apply {
                setPurchaseToken(it.purchaseToken)
            }
            // The upgrade is granted before the acknowledgement is sent and regardless of its
            // result; 365 is passed straight to setUpgraded.
            GartaBex.implementation?.setUpgraded(context,365)
            Toast.makeText(context,"upgraded",Toast.LENGTH_LONG).show()

            // Runs on the IO dispatcher; the response goes to AcknowledgeListener, which finishes
            // the activity, so several matching purchases can each request finish.
            GlobalScope.launch(Dispatchers.IO) {
                // Throws inside the coroutine if no token was stored; setPurchaseToken above
                // received purchase.purchaseToken.
                val purchaseToken = params.zza ?: throw IllegalArgumentException("Purchase token must be set")
                this@InAppBilling.billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                    AcknowledgeListener(this@InAppBilling)
                )
            }
        }
    }

    /**
     * Initialised before the init block because Kotlin runs property initialisers and init blocks
     * in declaration order; this object is registered to receive purchase updates.
     */
    val billingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this).build()

    /**
     * Setup starts during construction, so creating an InAppBilling is enough to connect, query
     * owned purchases and load the price.
     */
    init {startSetup(billingResponseListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
        }

        // Called either synchronously from startSetup in the ready, connecting, closed or
        // unavailable cases, or later through the bound connection; only an OK code starts the
        // queries.
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // The billing client is ready. You can query purchases here.

                GlobalScope.launch {
                    // Owned purchases are queried before the product details so an earlier
                    // purchase can finish the activity; both calls are asynchronous, so their
                    // callbacks may arrive in either order.
                    previousPurchases()

                    // Asks for sku_id as an in-app product; SkuDetailsResponseListener stores the
                    // first result in sku and posts its price.
                    billingClient.querySkuDetailsAsync(
                        SkuDetailsParams.newBuilder()
                            .setSkusList(arrayListOf(sku_id))
                            .setType(BillingClient.SkuType.INAPP)
                            .build(),
                        SkuDetailsResponseListener(this@InAppBilling)
                    )
                }
                // The toast text includes the BillingResult string for every successful setup.
                Toast.makeText(context,"loaded billing:"+billingResult,Toast.LENGTH_LONG).show()
            }
        }
    })
    }
    /**
     * Connects the client and reports through the given listener. A client that is already ready
     * gets zzbb.zzl at once, and a client in state 1 (connecting) or state 3 (closed) gets an
     * immediate result. Otherwise state 1 is set while the Play Store billing service is bound. A
     * successful bind returns without calling the listener, which was handed to the connection
     * object in zzg. Any failure resets the state to 0 and reports zzbb.zzc.
     */
    private fun startSetup(billingResponseListener: BillingClientStateListener) {
        val billingClientImpl = billingClient as BillingClientImpl
        if(billingClient.isReady) {
            zzb.zzn("BillingClient", "Service connection is valid. No need to re-initialize.")
            billingResponseListener.onBillingSetupFinished(zzbb.zzl)
        } else if(billingClientImpl.zza == 1) {
            zzb.zzo("BillingClient", "Client is already in the process of connecting to billing service.")
            billingResponseListener.onBillingSetupFinished(zzbb.zzd)
        } else if(billingClientImpl.zza == 3) {
            zzb.zzo("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
            billingResponseListener.onBillingSetupFinished(zzbb.zzm)
        } else {
            // Marking the client as connecting first means a second startSetup call during binding
            // takes the state-1 branch instead of binding twice.
            billingClientImpl.zza = 1
            val broadcastManager = billingClientImpl.zzd
            Objects.requireNonNull(broadcastManager)
            val intentFilter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
            intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING")
            val receiver = broadcastManager.zzb
            val receiverContext = broadcastManager.zza
            // receiver.zze records the registration, so the receiver for the two purchase
            // broadcast actions is registered only once per receiver object.
            if(!receiver.zze) {
                receiverContext.registerReceiver(receiver.zza.zzb, intentFilter)
                receiver.zze = true
            }

            zzb.zzn("BillingClient", "Starting in-app billing setup.")
            // The connection object is created with the listener and stored in zzg so bindService
            // below uses it; a successful bind reports through that object, not through this
            // method.
            billingClientImpl.zzg = zzap(billingClientImpl,billingResponseListener)

            val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            intent.setPackage("com.android.vending")
            // Only the first service resolved for the bind action in the Play Store package is
            // used; its package must equal com.android.vending and its class name must be present.
            val resolveInfos = billingClientImpl.zze.packageManager.queryIntentServices(intent, 0)
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                val serviceInfo = resolveInfos[0].serviceInfo
                if (serviceInfo != null) {
                    val `package` = serviceInfo.packageName
                    val className = serviceInfo.name
                    if ("com.android.vending" == `package` && className != null) {
                        val component = ComponentName(`package`, className)
                        val newIntent = Intent(intent)
                        newIntent.component = component
                        // The library version string from zzb goes on the bind intent as an extra,
                        // as it does later in the buy bundle.
                        newIntent.putExtra("playBillingLibraryVersion", billingClientImpl.zzb)
                        if (billingClientImpl.zze.bindService(
                                newIntent,
                                billingClientImpl.zzg,
                                Context.BIND_AUTO_CREATE
                            )
                        ) {
                            zzb.zzn("BillingClient", "Service was bonded successfully.")
                            // Success returns here, and the state stays at 1 until the connection
                            // reports back.
                            return
                        }

                        zzb.zzo("BillingClient", "Connection to Billing service is blocked.")
                    } else {
                        zzb.zzo("BillingClient", "The device doesn't have valid Play Store.")
                    }
                }
            }

            // Reached when no service resolves, the service info is null, the package does not
            // match or the bind is refused; resetting to 0 lets a later call try again.
            billingClientImpl.zza = 0
            zzb.zzn("BillingClient", "Billing service unavailable on device.")
            billingResponseListener.onBillingSetupFinished(zzbb.zzc)
        }
    }
    /**
     * Queries owned in-app purchases asynchronously; PurchasesResponseListener gets the result and
     * either consumes recent purchases or upgrades and finishes on older ones. Called after setup
     * and after a launch that reports code 7.
     */
    fun previousPurchases() = billingClient.queryPurchasesAsync(
        BillingClient.SkuType.INAPP,
        PurchasesResponseListener(this)
    )
    /**
     * Filled by SkuDetailsResponseListener; its null initialiser runs after the init block, and
     * purchase() treats null as not loaded yet.
     */
    var sku:SkuDetails?=null
    var list:List<SkuDetails>?=null
    /**
     * Starts buying sku or defers the purchase. The request is validated and wrapped in
     * BillingFlowParams with no account, profile, old purchase or proration data, then passed to
     * the inline launch routine. That routine runs synchronously on the calling thread, waits up
     * to 5000 ms for the buy intent bundle and opens ProxyBillingActivity with it. The final
     * result is used only to check owned purchases again when the item is already owned.
     */
    fun purchase() {
        val skuDetails=sku
        if(skuDetails==null) {
            Log.i("TAG", "still waiting for purchase to load, will buy on load")
            // No details yet, so the call is remembered and SkuDetailsResponseListener repeats
            // purchase() after storing sku.
            purchaseOnLoad=true
        }else {
            Log.i("TAG", "purchase initiated")
            val params = BillingFlowParams.SubscriptionUpdateParams.Builder()
            // With zzb set, the check further down accepts a request that has neither old SKU
            // information nor an external transaction id, as fits a new purchase.
            params.zzb = true
            // The list always holds exactly one non-null element here, so the emptiness and null
            // checks pass and the multi-SKU block is skipped.
            val skuDetailsList=listOf<SkuDetails?>(skuDetails)
            val hasSkuDetails = skuDetailsList.isNotEmpty()
            if (!hasSkuDetails) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }

            if (!hasSkuDetails) {
                throw NullPointerException()
            }
            if (skuDetailsList.contains(null)) {
                throw IllegalArgumentException("SKU cannot be null.")
            }
            // With several SKUs, every SKU that is not play_pass_subs must have the first SKU's
            // type and its zzd() package name, otherwise IllegalArgumentException is thrown.
            if (skuDetailsList.size > 1) {
                val firstSkuDetails = skuDetailsList[0]!!
                val firstType = firstSkuDetails.type
                val size = skuDetailsList.size
                for (i in 0 until size) {
                    val otherSkuDetails = skuDetailsList[i]!!
                    if (firstType == "play_pass_subs" || otherSkuDetails.type == "play_pass_subs") {
                        continue
                    }
                    if (firstType != otherSkuDetails.type) {
                        throw IllegalArgumentException("SKUs should have the same type.")
                    }
                }
                val firstPackageName = firstSkuDetails.zzd()
                val size2 = skuDetailsList.size
                for (i in 0 until size2) {
                    val otherSkuDetails = skuDetailsList[i]!!
                    if (firstType == "play_pass_subs" || otherSkuDetails.type == "play_pass_subs") {
                        continue
                    }
                    if (firstPackageName != otherSkuDetails.zzd()) {
                        throw IllegalArgumentException(
                                "All SKUs must have the same package name.",
                        )
                    }
                }
            }
            val billingFlowParams=BillingFlowParams()
            // zza is true when the SKU reports a non-empty package name from zzd(); that alone
            // then makes hasExtraParams true in the launch routine.
            billingFlowParams.zza= hasSkuDetails &&!skuDetailsList[0]!!.zzd().isEmpty()
            billingFlowParams.zzb= null
            billingFlowParams.zzc= null
            Objects.requireNonNull(params)
            val hasOldSkuInfo = if(TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) {
                false
            }else {
                true
            }
            val hasExternalTransactionId = !TextUtils.isEmpty(null)
            if(hasOldSkuInfo && hasExternalTransactionId) {
                throw IllegalArgumentException(
                    "Please provide Old SKU purchase information(token/id) or original external transaction id, not both.",
                )
            }
            if (!params.zzb && !hasOldSkuInfo && !hasExternalTransactionId) {
                throw IllegalArgumentException(
                    "Old SKU purchase information(token/id) or original external transaction id must be provided.",
                )
            }

            // Empty update parameters: a null zza omits oldSkuPurchaseToken, and a zzb of 0 omits
            // prorationMode from the bundle.
            val subsUpgradeParams2 = BillingFlowParams.SubscriptionUpdateParams()
            subsUpgradeParams2.zza = null
            subsUpgradeParams2.zzb = 0
            billingFlowParams.zzd = subsUpgradeParams2
            // A copy of the list is stored here, and the launch routine copies it again before
            // reading it.
            billingFlowParams.zzf = ArrayList<SkuDetails?>(skuDetailsList)

            // false keeps isOfferPersonalizedByDeveloper out of the bundle.
            billingFlowParams.zzg = false
            var builder2 = zzu.zza
            // zze is read back as the product-details list; if it has entries, the client must
            // have zzs set and API version 17 is chosen.
            billingFlowParams.zze = zzaa.zza

            val context = context

            val billingClientImpl= billingClient as BillingClientImpl

            // Builds the buy intent request and starts the purchase screen
            val rtbc = launchBillingFlowRunnable@{
                // Each early exit in this routine passes its BillingResult to zzG and also returns
                // it, so purchase() sees the same value.
                if (!billingClientImpl.isReady) {
                    billingClientImpl.zzG(zzbb.zzm)
                    return@launchBillingFlowRunnable zzbb.zzm
                }
                // Only the first SKU and the first product-details entry supply productId, type
                // and package name; any further SKUs are sent as additional SKUs.
                val skuDetailsCopy = ArrayList<SkuDetails>()
                skuDetailsCopy.addAll(billingFlowParams.zzf)

                val productDetailsParamsList = billingFlowParams.zze

                val skuIterator = skuDetailsCopy.iterator()
                val firstSkuDetails: SkuDetails? = if (skuIterator.hasNext()) {
                    skuIterator.next()
                } else {
                    null
                }
                val productIterator = productDetailsParamsList.iterator()
                val productDetailsParams = if (productIterator.hasNext()) {
                    productIterator.next()
                } else {
                    null
                }

                // purchase() always supplies one SKU, so this branch is not taken from there.
                if (firstSkuDetails == null) {
                    Objects.requireNonNull(productDetailsParams)
                    throw NullPointerException()
                }

                // productId and type come from the first SKU's JSON, and both go into the
                // buy-intent task.
                val productId = firstSkuDetails.zzb.optString("productId")
                val skuType = firstSkuDetails.type
                // A subscription SKU needs zzh; the setup query asks only for in-app products.
                if (skuType == "subs" && !billingClientImpl.zzh) {
                    zzb.zzo(
                        "BillingClient",
                        "Current client doesn't support subscriptions."
                    )
                    billingClientImpl.zzG(zzbb.zzo)
                    return@launchBillingFlowRunnable zzbb.zzo
                }

                // For this purchase zzb and zzc are null, zzd.zzb is 0 and zzg is false, so
                // hasExtraParams equals zza, which is true exactly when the SKU has a non-empty
                // package name.
                val hasExtraParams = billingFlowParams.zzb != null || !(billingFlowParams.zzc== null && billingFlowParams.zzd.zzb == 0 && !billingFlowParams.zza && !billingFlowParams.zzg)
                // Extra params require zzk, the same flag that selects the full bundle path below.
                if (hasExtraParams && !billingClientImpl.zzk) {
                    zzb.zzo(
                        "BillingClient",
                        "Current client doesn't support extra params for buy intent."
                    )
                    billingClientImpl.zzG(zzbb.zzh)
                    return@launchBillingFlowRunnable zzbb.zzh
                }

                // A single SKU never triggers this check.
                if (skuDetailsCopy.size > 1 && !billingClientImpl.zzr) {
                    zzb.zzo("BillingClient", "Current client doesn't support multi-item purchases.")
                    billingClientImpl.zzG(zzbb.zzt)
                    return@launchBillingFlowRunnable zzbb.zzt
                }

                if (!productDetailsParamsList.isEmpty() && !billingClientImpl.zzs) {
                    zzb.zzo("BillingClient", "Current client doesn't support purchases with ProductDetails.")
                    billingClientImpl.zzG(zzbb.zzv)
                    return@launchBillingFlowRunnable zzbb.zzv
                }

                // Holds the task that asks the billing service for the buy intent; both branches
                // submit it through zzJ with a 5000 ms limit and zzc.
                val future: Future<*>?
                if (billingClientImpl.zzk) {
                    val supportsApi9 = billingClientImpl.zzm
                    val pendingPurchasesEnabled = billingClientImpl.zzt
                    val alternativeBillingEnabled = billingClientImpl.zzu
                    val libraryVersion = billingClientImpl.zzb
                    zzb.zza
                    // The bundle carries only options that differ from their defaults, so a plain
                    // purchase sends little more than the library version and the SKU fields.
                    val bundle = Bundle()
                    bundle.putString("playBillingLibraryVersion", libraryVersion)
                    // Left out when 0, which is what purchase() sets.
                    val prorationMode = billingFlowParams.zzd.zzb

                    if (prorationMode != 0) {
                        bundle.putInt("prorationMode", prorationMode)
                    }
                    if (!TextUtils.isEmpty(billingFlowParams.zzb)) {
                        bundle.putString("accountId", billingFlowParams.zzb)
                    }
                    if (!TextUtils.isEmpty(billingFlowParams.zzc)) {
                        bundle.putString("obfuscatedProfileId", billingFlowParams.zzc)
                    }
                    if (billingFlowParams.zzg) {
                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putStringArrayList(
                            "skusToReplace",
                            ArrayList<String?>(Arrays.asList<String?>(null))
                        )
                    }
                    if (!TextUtils.isEmpty(billingFlowParams.zzd.zza)) {
                        bundle.putString("oldSkuPurchaseToken", billingFlowParams.zzd.zza)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putString("oldSkuPurchaseId", null)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putString("originalExternalTransactionId", null)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putString("paymentsPurchaseParams", null)
                    }
                    // Both flags are required; either one alone adds nothing.
                    if (supportsApi9 && pendingPurchasesEnabled) {
                        bundle.putBoolean("enablePendingPurchases", true)
                    }
                    if (alternativeBillingEnabled) {
                        bundle.putBoolean("enableAlternativeBilling", true)
                    }

                    if (!skuDetailsCopy.isEmpty()) {
                        val skuDetailsTokens = ArrayList<String>()
                        val offerIdTokens = ArrayList<String>()
                        val offerIds = ArrayList<String>()
                        val offerTypes = ArrayList<Int>()
                        val serializedDocIds = ArrayList<String>()
                        var hasOfferIdToken = false
                        var hasOfferId = false
                        var hasOfferType = false
                        var hasSerializedDocId = false
                        // Builds per-SKU lists in skuDetailsCopy order, keeping empty strings and
                        // zeros as placeholders so positions line up; the has flags record whether
                        // any entry is non-empty.
                        for (skuDetails3 in skuDetailsCopy) {
                            if (!skuDetails3.zzb.optString("skuDetailsToken")
                                    .isEmpty()
                            ) {
                                skuDetailsTokens.add(skuDetails3.zzb.optString("skuDetailsToken"))
                            }
                            var offerIdToken =
                                skuDetails3.zzb.optString("offerIdToken")
                            // Falls back to the snake_case key when offerIdToken is absent;
                            // optString returns an empty string for a missing key.
                            if (offerIdToken.isEmpty()) {
                                offerIdToken = skuDetails3.zzb.optString("offer_id_token")
                            }
                            val offerId = skuDetails3.zzb.optString("offer_id")
                            val offerType = skuDetails3.zzb.optInt("offer_type")
                            val serializedDocId = skuDetails3.zzb.optString("serializedDocid")
                            offerIdTokens.add(offerIdToken)
                            hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                            offerIds.add(offerId)
                            hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                            offerTypes.add(offerType)
                            hasOfferType = hasOfferType or (offerType != 0)
                            hasSerializedDocId = hasSerializedDocId or !TextUtils.isEmpty(serializedDocId)
                            serializedDocIds.add(serializedDocId)
                        }
                        // Unlike the other lists, skuDetailsTokens holds only non-empty tokens, so
                        // its positions need not match the SKUs.
                        if (!skuDetailsTokens.isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                        }
                        // Each list is sent only if at least one entry is set; for example, two
                        // SKUs where only the second has an offer_id send SKU_OFFER_ID_LIST as an
                        // empty string followed by that id.
                        if (hasOfferIdToken) {
                            bundle.putStringArrayList(
                                "SKU_OFFER_ID_TOKEN_LIST",
                                offerIdTokens
                            )
                        }
                        if (hasOfferId) {
                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                        }
                        if (hasOfferType) {
                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                        }
                        if (hasSerializedDocId) {
                            bundle.putStringArrayList(
                                "SKU_SERIALIZED_DOCID_LIST",
                                serializedDocIds
                            )
                        }
                        // The first SKU travels as productId, and SKUs from index 1 onward go into
                        // additionalSkus with matching additionalSkuTypes.
                        if (skuDetailsCopy.size > 1) {
                            val arrayList = ArrayList<String>(
                                skuDetailsCopy.size - 1
                            )
                            val arrayList2 =
                                ArrayList<String>(
                                    skuDetailsCopy.size - 1
                                )
                            var j = 1
                            while (j < skuDetailsCopy.size) {
                                val skuDetails5: SkuDetails = skuDetailsCopy[j]
                                arrayList.add(skuDetails5.zzb.optString("productId"))
                                arrayList2.add(skuDetails5.type)
                                j++
                            }
                            bundle.putStringArrayList("additionalSkus", arrayList)
                            bundle.putStringArrayList("additionalSkuTypes", arrayList2)
                        }
                    } else {
                        val additionalSkus = ArrayList<String>(
                            productDetailsParamsList.size - 1
                        )
                        val additionalSkuTypes = ArrayList<String>(
                            productDetailsParamsList.size - 1
                        )
                        val skuDetailsTokens = ArrayList<String>()
                        val offerIdTokens = ArrayList<String>()
                        if (productDetailsParamsList.size > 0) {
                            Objects.requireNonNull(productDetailsParamsList[0])
                            throw NullPointerException()
                        }

                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                        if (!skuDetailsTokens.isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                        }
                        if (!additionalSkus.isEmpty()) {
                            bundle.putStringArrayList("additionalSkus", additionalSkus)
                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                        }
                    }

                    // Offer id tokens are sent only when zzp is set; otherwise the launch stops
                    // with zzbb.zzu.
                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClientImpl.zzp) {
                        billingClientImpl.zzG(zzbb.zzu)
                        return@launchBillingFlowRunnable zzbb.zzu
                    }

                    val hasSkuPackageName: Boolean
                    // A non-empty package name from zzd() is sent as skuPackageName and allows API
                    // version 15 below.
                    if (!TextUtils.isEmpty(firstSkuDetails.zzd())) {
                        bundle.putString("skuPackageName", firstSkuDetails.zzd())
                        hasSkuPackageName = true
                    } else {
                        if (productDetailsParams != null) {
                            throw NullPointerException()
                        }
                        hasSkuPackageName = false
                    }

                    if (!TextUtils.isEmpty(null)) {
                        bundle.putString("accountName", null)
                    }
                    // A PROXY_PACKAGE extra on the activity's intent is passed on together with
                    // that package's versionName; a null intent is only logged, and the launch
                    // continues.
                    val activityIntent: Intent? = context.intent
                    if (activityIntent == null) {
                        zzb.zzo("BillingClient", "Activity's intent is null.")
                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                        val proxyPackageName = activityIntent.getStringExtra("PROXY_PACKAGE")
                        bundle.putString("proxyPackage", proxyPackageName)
                        try {
                            bundle.putString(
                                "proxyPackageVersion",
                                billingClientImpl.zze.packageManager.getPackageInfo(
                                    proxyPackageName,
                                    0
                                ).versionName
                            )
                        } catch (e: PackageManager.NameNotFoundException) {
                            // A package that cannot be found still gets a proxyPackageVersion
                            // entry, holding a fixed text.
                            bundle.putString("proxyPackageVersion", "package not found")
                        }
                    }

                    // Billing API version requested for the buy intent
                    val apiVersion = if (billingClientImpl.zzs && !productDetailsParamsList.isEmpty()) {
                        // The checks run in order and the first match wins; for example, zzq with
                        // a package name gives 15 even when zzm is also set, and with none of the
                        // flags the version is 6.
                        17
                    } else if (billingClientImpl.zzq && hasSkuPackageName) {
                        15
                    } else if (billingClientImpl.zzm) {
                        9
                    } else {
                        6
                    }
                    // The zzab task carries the API version, product id, type, params and bundle;
                    // zzJ receives a 5000 ms limit and zzc.
                    future = billingClientImpl.zzJ(zzab(
                        billingClientImpl, apiVersion,
                        productId,
                        skuType,
                        billingFlowParams,
                        bundle
                    ),5000L,null,billingClientImpl.zzc)
                } else {
                    // Without zzk, the simpler zzac task sends only the product id and type, and
                    // the bundle options are not used.
                    future = billingClientImpl.zzJ(zzac(billingClientImpl, productId, skuType), 5000L, null, billingClientImpl.zzc)
                }

                try {
                    // get blocks the thread that called purchase() for up to 5000 ms; a timeout or
                    // cancellation gives zzbb.zzn, and any other exception gives zzbb.zzm.
                    val resultBundle = future!!.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                    val responseCode = zzb.zzb(resultBundle, "BillingClient")
                    val debugMessage = zzb.zzk(resultBundle, "BillingClient")
                    // A non-zero service code is returned as a BillingResult carrying the bundle's
                    // debug message, and no screen is opened.
                    if (responseCode != 0) {
                        zzb.zzo(
                            "BillingClient",
                            "Unable to buy item, Error response code: $responseCode"
                        )
                        val billingResult = BillingResult.newBuilder()
                            .setResponseCode(responseCode)
                            .setDebugMessage(debugMessage)
                            .build()
                        billingClientImpl.zzG(billingResult)
                        return@launchBillingFlowRunnable billingResult
                    }
                    // On success the PendingIntent stored under BUY_INTENT is handed to
                    // ProxyBillingActivity, which is started from the activity; the purchase
                    // outcome later reaches onPurchasesUpdated.
                    val intent = Intent(context, ProxyBillingActivity::class.java)
                    intent.putExtra("BUY_INTENT", resultBundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                    context.startActivity(intent)
                } catch (e: TimeoutException) {
                    zzb.zzp(
                        "BillingClient",
                        "Time out while launching billing flow. Try to reconnect", e
                    )
                    billingClientImpl.zzG(zzbb.zzn)
                    return@launchBillingFlowRunnable zzbb.zzn
                } catch (e: CancellationException) {
                    zzb.zzp(
                        "BillingClient",
                        "Time out while launching billing flow. Try to reconnect", e
                    )
                    billingClientImpl.zzG(zzbb.zzn)
                    return@launchBillingFlowRunnable zzbb.zzn
                } catch (e: Exception) {
                    zzb.zzp(
                        "BillingClient",
                        "Exception while launching billing flow. Try to reconnect", e
                    )
                    billingClientImpl.zzG(zzbb.zzm)
                    return@launchBillingFlowRunnable zzbb.zzm
                }

                // Reached only after the purchase screen was started.
                zzbb.zzl
            }
            // Runs the routine immediately on this thread; the result is not reported to the
            // caller, and only code 7 leads to a follow-up.
            var billingResult:BillingResult = rtbc()

            val responseCode = billingResult.responseCode
            val code = responseCode
            // 7: the item is already owned, so check the existing purchases
            if(code == 7) previousPurchases()
        }
    }
}
