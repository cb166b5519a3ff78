package gartaBex

import android.content.Context

/**
 * Tracking contract; GartaBex implements every method as an empty body.
 */
interface GartaBex_interface {
    fun setUpgraded(context: Context, version: Int)
    fun changeErrorCount(error_count: Int)
    fun LogAnalyticsEvent(eventText: String, keys : Array<String>, values : Array<String>)
    fun saveState(context: Context)
}
