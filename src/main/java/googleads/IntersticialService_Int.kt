/*
 * Declares the calls that load an interstitial ad and show it over an activity, with a dismissal
 * callback.
 */
package googleads

import android.app.Activity

interface IntersticialService_Int {
    fun loadIntersticial()
    fun showIntersticial(activity: Activity, onDismiss: () -> Unit)
}
