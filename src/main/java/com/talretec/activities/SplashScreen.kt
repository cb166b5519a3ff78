/*
 * Routes an incoming link to a screen. The path comes from the intent's data URI or, failing that,
 * from a URI string in EXTRA_STREAM. Known paths open the upgrade, export, hints or song preview
 * screens. Song upload paths open the preview directly, and other paths open in a custom tab. With
 * no path, the main activity starts.
 */
package com.talretec.activities

import Analytics.CrashReporter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import chrome.CustomTabsActivity
import jaldaTia.ModuleLoader

class SplashScreen:AppCompatActivity(){
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		var uri = intent.data
		// path is null when neither the data nor the extra is present, which leads to the main
		// activity.
		val path = if(uri != null) {
			uri.path
		} else{
			val string = intent.getStringExtra(Intent.EXTRA_STREAM)
			if(string != null) {
				uri = Uri.parse(string)
				uri.path
			} else null
		}
		if(!path.isNullOrEmpty()) {
			when (path) {
				"/upgrade.html", "Upgrade.html" -> {
					startActivity(Intent(this, Upgrade::class.java).also {
						// uri is non-null here because path came from it; a missing q gives
						// "splashscreen:null".
						it.putExtra("referer", "splashscreen:" + uri!!.getQueryParameter("q"))
					})
					finish()
				}
				"/export.html", "/Export.html" -> {
					CrashReporter.reporter?.sendDefaultErrorReport(
						"should not be ever called",
						"path:$path", "uri:$uri"
					)
					ModuleLoader.exportSong(this)
					finish()
				}
				"/helpful_hints.html" -> {
					CrashReporter.reporter?.sendDefaultErrorReport(
						"should not be ever called",
						"path:$path", "uri:$uri"
					)
					ModuleLoader.launchActivity(
						this,
						"onboarding",
						Intent().setClassName(
							"com.talretec",
							"com.talretec.onboarding.onboardingActivities.HelpfulHints"
						)
					)
					finish()
				}
				"/view_song.html" -> {
					// The q parameter is appended to the raw music XML base URL to form the song
					// to preview.
					ModuleLoader.openPreviewSongActivity(
						this,
						Uri.parse(
							"https://songs.example/raw/music_xml/" + uri!!.getQueryParameter("q")
						)
					)
					finish()
				}
				else -> {
					// indexOf == 0 means the path starts with that prefix; such paths are
					// previewed from the incoming URI itself.
					if (path.indexOf("/raw/music_xml") == 0 || path.indexOf("/userUploads/") == 0)
						ModuleLoader.openPreviewSongActivity(this, uri!!)
					else {
						CustomTabsActivity.openInCustomTab(
							this,
							uri!!,
							Intent(Intent.ACTION_VIEW, uri)
						)
					}
					// The custom tab is started once the page has answered, from this finished
					// activity.
					finish()
				}
			}
		}else{
			// Every branch finishes the splash screen, which has no layout, so it does not stay
			// on the back stack.
			startActivity(Intent(this, main_activity::class.java))
			finish()
		}
	}
}
