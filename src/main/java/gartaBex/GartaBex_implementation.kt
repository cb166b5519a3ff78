package gartaBex

import android.content.Context
import android.util.Log

/**
 * Keeps GartaBex's state in the "sobreCliente" preferences that Application reads at start. The install
 * date is written on the first start, so the first-use day is counted from then.
 */
class GartaBex_implementation(context: Context) : GartaBex_interface {

	private val sharedPref = context.applicationContext.getSharedPreferences("sobreCliente", Context.MODE_PRIVATE)

	init {
		if (!sharedPref.contains("installDate"))
			sharedPref.edit().putLong("installDate", GartaBex.installDate).apply()
	}

	/** Upgrades for the given number of days; has_upgraded holds the expiry in milliseconds. */
	override fun setUpgraded(context: Context, version: Int) {
		GartaBex.upgraded = true
		sharedPref.edit().putLong("has_upgraded", System.currentTimeMillis() + version * 24L * 60 * 60 * 1000).apply()
	}

	override fun changeErrorCount(error_count: Int) {
		GartaBex.error_count = error_count
		sharedPref.edit().putInt("error_count", error_count).apply()
	}

	override fun LogAnalyticsEvent(eventText: String, keys: Array<String>, values: Array<String>) {
		Log.i("analytics", eventText + " " + keys.zip(values).joinToString())
	}

	override fun saveState(context: Context) {
		sharedPref.edit()
			.putBoolean("editedNotes", GartaBex.editedNotes)
			.putBoolean("openedMeasureMeta", GartaBex.openedMeasureMeta)
			.putBoolean("seenTutorial", GartaBex.seenTutorial)
			.putInt("count", GartaBex.playSongCount)
			.putString("NotescriptCache", GartaBex.NotescriptCache)
			.putBoolean("export", GartaBex.exported)
			.putInt("editNoteTutorialCount", GartaBex.editNoteTutorialCount)
			.putInt("addNotesTutorialCount", GartaBex.addNotesTutorialCount)
			.putInt("selectNoteLengthTutorialCount", GartaBex.selectNoteLengthTutorialCount)
			.putInt("deleteNoteTutorialCount", GartaBex.deleteNoteTutorialCount)
			.putInt("editCleffTutorialCount", GartaBex.editCleffTutorialCount)
			.putLong("installDate", GartaBex.installDate)
			.putBoolean("submittedReview", GartaBex.submittedReview)
			.putInt("error_count", GartaBex.error_count)
			.putInt("pushNotificationIndex", GartaBex.pushNotificationIndex)
			.apply()
	}
}
