/*
 * Runs at process start to bring up Firebase and load the user's stored flags and tutorial
 * counters from the "sobreCliente" preferences into GartaBex's static fields. That load happens
 * only while GartaBex has no implementation. It ends by creating the implementation and handing it
 * the stored error count. The remote config singleton is created if absent, and a new crash
 * reporter is installed on every call.
 */
package com.talretec

import Analytics.CrashReporter
import Analytics.CrashReporter_implementation
import android.content.Context
import android.util.Log
import com.google.android.play.core.splitcompat.SplitCompatApplication
import com.google.firebase.FirebaseApp
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import gartaBex.RemoteConfig_implementation

class Application: SplitCompatApplication() {
	override fun onCreate() {
		super.onCreate()
		if (GartaBex.implementation == null) {
			if (FirebaseApp.initializeApp(this) == null)
				// CrashReporter.reporter is only assigned at the end of onCreate, so unless it was
				// set earlier the safe call skips this report.
				CrashReporter.reporter?.sendDefaultErrorReport("firebase failed to initialize")
			var time = System.currentTimeMillis()
			Log.e(
				"firebase analytics",
				"" + (System.currentTimeMillis() - time)
			)
			time = System.currentTimeMillis()
			val sharedPref = getSharedPreferences("sobreCliente", Context.MODE_PRIVATE)
			GartaBex.editedNotes = sharedPref.getBoolean("editedNotes", false)
			GartaBex.openedMeasureMeta =
				sharedPref.getBoolean("openedMeasureMeta", false)
			GartaBex.seenTutorial = sharedPref.getBoolean("seenTutorial", false)
			val fileCount = filesDir.list().size
			val cachedCount = sharedPref.getInt("count", 0)
			GartaBex.playSongCount = cachedCount
			GartaBex.NotescriptCache = sharedPref.getString("NotescriptCache", null)
			GartaBex.exported = sharedPref.getBoolean("export", false)
			GartaBex.editNoteTutorialCount = sharedPref.getInt("editNoteTutorialCount", 0)
			GartaBex.addNotesTutorialCount = sharedPref.getInt("addNotesTutorialCount", 0)
			GartaBex.selectNoteLengthTutorialCount =
				sharedPref.getInt("selectNoteLengthTutorialCount", 0)
			GartaBex.deleteNoteTutorialCount =
				sharedPref.getInt("deleteNoteTutorialCount", 0)
			GartaBex.editCleffTutorialCount =
				sharedPref.getInt("editCleffTutorialCount", 0)
			// "has_upgraded" holds an expiry time in milliseconds, so the upgrade counts only
			// while it is later than now; the default 0 gives false.
			GartaBex.upgraded =
				sharedPref.getLong("has_upgraded", 0L) > System.currentTimeMillis()
			val ct = System.currentTimeMillis()
			// A missing key defaults to now.
			GartaBex.installDate = sharedPref.getLong("installDate", ct)
			// Grants the upgrade for 24 hours (86,400,000 ms) after installDate; with the key
			// missing, installDate equals ct, so this is true.
			if (GartaBex.installDate > ct - 1000 * 60 * 60 * 24)
				GartaBex.upgraded = true
			GartaBex.submittedReview = sharedPref.getBoolean("submittedReview", false)
			// Built before changeErrorCount so the stored error count is loaded through it.
			GartaBex.implementation = GartaBex_implementation(this)
			GartaBex.implementation?.changeErrorCount(
				sharedPref.getInt("error_count", 0)
			)
			GartaBex.pushNotificationIndex =
				sharedPref.getInt("pushNotificationIndex", 0)
			Log.e(
				"shared preferences",
				"" + (System.currentTimeMillis() - time)
			)
			time = System.currentTimeMillis()
		}
		// This sits outside the guard, so it is created once per process even when the
		// implementation already existed.
		if (RemoteConfig_implementation.self == null)
			RemoteConfig_implementation.self = RemoteConfig_implementation(this, null)
		CrashReporter.reporter = CrashReporter_implementation()
	}
}
