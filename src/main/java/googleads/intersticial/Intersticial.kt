/*
 * Keeps at most one loaded Google Mobile Ads interstitial for IntersticialLoaderService, which
 * reads and changes its fields directly. Construction starts MobileAds initialization. load sends
 * one request at a time, and the load callback either stores the ad or leaves none, clearing
 * isLoading in both cases.
 */
package googleads.intersticial

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class Intersticial(context: Context) {
    /**
     * Non-null means an ad is ready. The service sets it back to null once it shows the ad.
     */
    var mInterstitialAd: InterstitialAd? = null
    var isLoading : Boolean = false
    public var numberOfShowRequests = 0
    /**
     * Set at construction and at each show, so an ad can only show once time_between_ads has
     * passed since the start or the last ad.
     */
    var lastAdTime : Long = System.currentTimeMillis()

    init {
        MobileAds.initialize(context) { initializationStatus ->
            Log.i("ads initialized",""+initializationStatus);
        }
    }

    public fun isLoaded() : Boolean{
        return mInterstitialAd != null
    }

    fun load(context: Context){

        // Skips the request when an ad is already held or one is in flight, so two quick calls
        // send only one request.
        if(!isLoaded() && !isLoading) {
            isLoading = true
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",  adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    isLoading = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                    isLoading = false
                }
            })
        }
    }
}
