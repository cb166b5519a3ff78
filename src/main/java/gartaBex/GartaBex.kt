/*
 * Provides GartaBex, which implements zzej and GartaBex_interface. Its zza returns
 * zznq.zza.zza().zzE() converted to Int, and its tracking methods are empty. The companion holds
 * one shared instance, an optional interface implementation and mutable fields for the whole
 * process.
 */
package gartaBex

import android.content.Context

import com.google.android.gms.internal.measurement.zznq
import com.google.android.gms.measurement.internal.zzej
import com.google.android.gms.measurement.internal.zzen

class GartaBex : zzej, GartaBex_interface {

	override fun zza(): Any {
		zzen.zza
		return zznq.zza.zza().zzE().toInt()
	}

	// Tracking calls do nothing in this class.
	override fun setUpgraded(context: Context, version: Int) {
	}

	override fun changeErrorCount(error_count: Int) {
	}

	override fun LogAnalyticsEvent(eventText: String, keys : Array<String>, values : Array<String>) {
	}

	override fun saveState(context: Context) {
	}

	companion object {
        @JvmField var implementation : GartaBex_interface? = null

		val instance = GartaBex()

		var submittedReview = false
		var userId: String? = null
		var editedNotes = false
		var installDate: Long = 0
		@JvmField var upgraded: Boolean = false
		/**
		 * error_count starts at -1. None of these fields are saved or restored here, because
		 * saveState is empty.
		 */
		var error_count: Int = -1
		@JvmField var NotescriptCache: String? = null
        @JvmField var seenTutorial = false
        var exported = false
        var addNotesTutorialCount = 0
        var pushNotificationIndex = 0
        var deleteNoteTutorialCount = 0
        var editCleffTutorialCount = 0
        var editNoteTutorialCount = 0
        var selectNoteLengthTutorialCount = 0
        var playSongCount = 0
        var openedMeasureMeta = false
	}


}
