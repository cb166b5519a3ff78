/*
 * Checks where the splash screen sends a VIEW link. Links to known pages go through
 * ModuleLoadingActivity with a module name and a wrapped target intent, an upgrade link sends a
 * referer extra, and any other page opens in a custom tab when it answers or as a plain VIEW
 * intent when it does not. open builds the splash with the link, and started waits for its first
 * recorded start, because some routes decide off the main thread.
 */
package com.talretec.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import chrome.SongHosts
import jaldaTia.ModuleLoadingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import songserver.SongServer

@RunWith(RobolectricTestRunner::class)
class SplashScreenLinksTest {
    private fun open(link: String): Activity =
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    /** What the splash screen started (the custom tab after its background check). */
    private fun started(splash: Activity): Intent {
        // Idles the main looper, then checks for a start every 20 ms; after 15 seconds check
        // throws with "nothing started".
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(splash).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < end) { "nothing started" }
            Thread.sleep(20)
        }
    }

    @Test
    fun eachLinkOpensItsScreenAndTheSplashScreenCloses() {
        // Asserts the splash finishes and hands off to ModuleLoadingActivity with the given module
        // extra, then returns the wrapped "intent" extra after checking its class name.
        fun module(link: String, module: String, target: String): Intent {
            val splash = open(link)
            val next = started(splash)
            assertTrue(link, splash.isFinishing)
            assertEquals(listOf(ModuleLoadingActivity::class.java.name, module), listOf(next.component!!.className, next.getStringExtra("module")))
            return next.getParcelableExtra<Intent>("intent")!!.also { assertEquals(target, it.component!!.className) }
        }
        // The q parameter becomes the referer, so q=mail gives "splashscreen:mail".
        assertEquals("splashscreen:mail", started(open("https://songs.example/upgrade.html?q=mail")).getStringExtra("referer"))
        module("https://songs.example/export.html", "ralroVel", "com.talretec.activities.ExportSong")
        module("https://songs.example/helpful_hints.html", "onboarding", "com.talretec.onboarding.onboardingActivities.HelpfulHints")
        val preview = "com.talretec.preview_song.activities.ViewSong"
        // A view_song link with q=waltz targets the raw music_xml path ending in "waltz", while
        // the two direct file links below are passed on unchanged as the data.
        assertEquals("https://songs.example/raw/music_xml/waltz",
            module("https://songs.example/view_song.html?q=waltz", "preview_song", preview).dataString)
        for (link in listOf("https://songs.example/raw/music_xml/waltz", "https://songs.example/userUploads/u1/Waltz.xml"))
            assertEquals(link, module(link, "preview_song", preview).dataString)
    }

    @Test
    fun anyOtherLinkOpensACustomTabWhenThePageAnswersElseTheBackupView() {
        val server = SongServer(0)
        System.setProperty(SongHosts.PROPERTY, server.address)
        try {
            val link = "https://songs.example/news.html"
            val tab = started(open(link).also { assertTrue(it.isFinishing) })
            // With the server up, the page answers and the intent carries
            // CustomTabsIntent.EXTRA_SESSION, which marks a custom tab.
            assertEquals(listOf(Intent.ACTION_VIEW, link, true), listOf(tab.action, tab.dataString, tab.hasExtra(CustomTabsIntent.EXTRA_SESSION)))

            // Once the server is stopped, the same link gives a VIEW intent without the session
            // extra.
            server.stop()
            val backup = started(open(link))
            assertEquals(listOf(Intent.ACTION_VIEW, link, false), listOf(backup.action, backup.dataString, backup.hasExtra(CustomTabsIntent.EXTRA_SESSION)))
        } finally {
            System.clearProperty(SongHosts.PROPERTY)
            // Also stops the server when an assertion fails before the earlier stop.
            server.stop()
        }
    }
}
