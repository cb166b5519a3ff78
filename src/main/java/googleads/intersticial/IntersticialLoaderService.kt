/*
 * A bound service whose binder forwards loadIntersticial and showIntersticial to the service
 * itself. The Intersticial is kept in the companion, so it is created lazily once and shared by
 * every service instance in the process. Showing needs a loaded ad and more than
 * RemoteConfig.time_between_ads milliseconds since lastAdTime; otherwise nothing is shown, and
 * when no ad is held a load starts instead. onDismiss runs only from the ad's full-screen
 * callback, so it is not called when no ad is shown.
 */
package googleads.intersticial

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import gartaBex.RemoteConfig

import googleads.IntersticialService_Int

class IntersticialLoaderService : Service() , IntersticialService_Int{


	companion object {
		var intersticial : Intersticial? = null
	}

    val binder = IntersticialBinder()

	fun getIntersticial() : Intersticial{
		if(IntersticialLoaderService.intersticial != null){
			return IntersticialLoaderService.intersticial!!
		} else {
			IntersticialLoaderService.intersticial = Intersticial(this)
			return IntersticialLoaderService.intersticial!!
		}
	}

	override fun loadIntersticial() {
		getIntersticial().load(this)
	}

    inner class IntersticialBinder : Binder(), IntersticialService_Int {

        private val delegate: IntersticialService_Int = this@IntersticialLoaderService

        override fun showIntersticial(activity: Activity, onDismiss: () -> Unit) {
            delegate.showIntersticial(activity, onDismiss)
        }

	    override fun loadIntersticial() {
		    delegate.loadIntersticial()

	    }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder;
    }

	override fun onCreate() {
		super.onCreate()
		getIntersticial()
    }

	override fun showIntersticial(activity: Activity, onDismiss: () -> Unit) {

        if(getIntersticial().isLoaded()) {
	        getIntersticial().numberOfShowRequests += 1
	        if (getIntersticial().isLoaded()) {
				// Example: with time_between_ads at 60000 and the last ad 30000 ms ago, 30000 >
				// 60000 is false, so nothing shows and no load starts.
				if (System.currentTimeMillis() - getIntersticial().lastAdTime > RemoteConfig.time_between_ads) {
                    getIntersticial().mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            onDismiss()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                            onDismiss()
                        }

                        override fun onAdShowedFullScreenContent() {
                            getIntersticial().mInterstitialAd = null
                        }
                    })

                    getIntersticial().mInterstitialAd?.show(activity)
                    getIntersticial().lastAdTime = System.currentTimeMillis()
                    // Dropping the reference at once makes isLoaded false, so the next
                    // showIntersticial call starts a new load.
                    getIntersticial().mInterstitialAd = null
                }
            }
        } else {
            if(!getIntersticial().isLoading) {
				getIntersticial().load(activity)
			}
        }
}
}
