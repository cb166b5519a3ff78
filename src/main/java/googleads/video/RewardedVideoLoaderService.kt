package googleads.video

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import googleads.RewardedVideoService_Int

/**
 * Keeps one rewarded video ad loaded for the Upgrade screen, which binds this service by name and
 * calls showAd through the binder.
 */
class RewardedVideoLoaderService : Service(), RewardedVideoService_Int {

    /** The loaded ad, null while none is ready. An ad shows once, so it is cleared when shown. */
    var rewardedAd: RewardedAd? = null
    var isLoading: Boolean = false
    /** A show asked for while no ad was loaded; it runs when the load ends. */
    private var waitingShow: Pair<Activity, () -> Unit>? = null

    val binder = RewardedVideoBinder()

    /**
     * Bound clients receive this binder, and every call is forwarded to the enclosing service.
     */
    inner class RewardedVideoBinder : Binder(), RewardedVideoService_Int {
        override fun showAd(activity: Activity, onDismiss: () -> Unit) {
            this@RewardedVideoLoaderService.showAd(activity, onDismiss)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this) { initializationStatus ->
            Log.i("ads initialized", "" + initializationStatus)
        }
        load()
    }

    fun load() {
        if (rewardedAd != null || isLoading) return
        isLoading = true
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    isLoading = false
                    val waiting = waitingShow ?: return
                    waitingShow = null
                    showAd(waiting.first, waiting.second)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    isLoading = false
                    Log.w("rewarded video", "failed to load: $loadAdError")
                    // there is nothing to show, so a waiting caller goes on as after the ad
                    val waiting = waitingShow ?: return
                    waitingShow = null
                    waiting.second()
                }
            })
    }

    /**
     * Shows the loaded ad over activity and calls onDismiss when it closes (or cannot be shown).
     * With no ad loaded yet, the ad shows as soon as the load finishes.
     */
    override fun showAd(activity: Activity, onDismiss: () -> Unit) {
        val ad = rewardedAd
        if (ad == null) {
            waitingShow = Pair(activity, onDismiss)
            load()
            return
        }
        rewardedAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                onDismiss()
                load()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Log.w("rewarded video", "failed to show: $adError")
                onDismiss()
                load()
            }
        })
        ad.show(activity) { reward ->
            Log.i("rewarded video", "user earned ${reward.amount} ${reward.type}")
        }
    }
}
