/*
 * Declares one call that shows an ad over an activity and takes a dismissal callback.
 */
package googleads

import android.app.Activity

interface RewardedVideoService_Int {
    fun showAd(activity: Activity, onDismiss: () -> Unit)
}
