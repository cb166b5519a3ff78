/*
 * Drives the upgrade flow under Robolectric: opening the Upgrade screen from the main drawer,
 * buying through BillingClientImpl, closing the screen after a rewarded video, and the stored
 * has_upgraded expiry. Every test starts from a locked user who has seen the tutorial, as set in
 * lockedUser. unpaidStore resets the static answersPaid switch afterwards, so a paid answer cannot
 * leak into the next test. State is shared through the GartaBex statics and the sobreCliente
 * preferences. Answers that arrive on other threads are awaited by polling the main looper with
 * idleUntil.
 */
package com.talretec.activities.upgrade

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClientImpl
import com.google.android.material.navigation.NavigationView
import com.talretec.Application
import com.talretec.R
import com.talretec.activities.Upgrade
import com.talretec.activities.main_activity
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import gartaBex.RemoteConfig
import googleads.intersticial.IntersticialLoaderService
import googleads.video.RewardedVideoLoaderService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import valvaBex.note.RegularNote
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val app = RuntimeEnvironment.getApplication() as Application
    /**
     * A getter, so each access asks the application for the preferences again instead of keeping
     * one reference.
     */
    private val prefs get() = app.getSharedPreferences("sobreCliente", Context.MODE_PRIVATE)

    @Before
    fun lockedUser() {
        // A fresh implementation per test keeps GartaBex state from an earlier test out. upgraded
        // is forced false so the drawer offers the upgrade item. seenTutorial is forced true so
        // main_activity does not start onboarding.
        GartaBex.implementation = GartaBex_implementation(app)
        GartaBex.upgraded = false
        GartaBex.seenTutorial = true
        BillingClientImpl.answersPaid = false
    }

    @After
    fun unpaidStore() {
        // Runs even when a test fails midway. answersPaid is static, so without this reset the
        // next test's first purchase would succeed.
        BillingClientImpl.answersPaid = false
    }

    /** Runs the main looper until done() holds (or for 3 s); the stand-in store answers from its own threads. */
    private fun idleUntil(done: () -> Boolean) {
        // 300 rounds with a 10 ms sleep set the time bound. Running out of time does not fail, so
        // each caller asserts after the call, and idleUntil { false } simply waits the whole span.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun openUpgradeFromTheDrawer(main: main_activity): Upgrade {
        // Fires the menu item directly rather than opening the drawer. Robolectric only records
        // the started activity, so Upgrade is then built by hand from the captured intent.
        main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.click_option_upgrade, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Upgrade::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(Upgrade::class.java, intent).setup().get()
    }

    @Test
    fun theStoreLeavesTheAppLockedUnlessAPurchaseIsPaid() {
        val mainScreen = Robolectric.buildActivity(main_activity::class.java).setup()
        val upgrade = openUpgradeFromTheDrawer(mainScreen.get())
        val price = upgrade.findViewById<TextView>(R.id.upgrade_price)
        idleUntil { price.text.isNotEmpty() }
        assertEquals("$2.99", price.text.toString())

        // First purchase with answersPaid still false, as reset in lockedUser.
        upgrade.findViewById<View>(R.id.upgrade_buy_button).performClick()
        idleUntil { false } // the store answers: cancelled
        assertFalse(GartaBex.upgraded)
        assertFalse(upgrade.isFinishing)
        assertFalse(prefs.contains("has_upgraded"))

        BillingClientImpl.answersPaid = true // test seam: the stand-in store completes the purchase
        upgrade.findViewById<View>(R.id.upgrade_buy_button).performClick()
        idleUntil { upgrade.isFinishing }
        assertTrue(upgrade.isFinishing)
        assertTrue(GartaBex.upgraded)
        // One year in milliseconds: 365 × 86 400 000 = 31 536 000 000. The stored expiry must lie
        // within 60 000 ms of now plus that, which leaves room for the time the test takes.
        val year = 365L * 24 * 60 * 60 * 1000
        assertEquals((System.currentTimeMillis() + year).toDouble(), prefs.getLong("has_upgraded", 0).toDouble(), 60_000.0)

        // After a pause and resume, the upgraded user's drawer must no longer hold the upgrade
        // item.
        mainScreen.pause().resume()
        assertNull(mainScreen.get().findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.click_option_upgrade))
    }

    @Test
    fun theRewardedVideoClosesTheUpgradeScreen() {
        // The service is created here and its binder is registered for the intent the app binds
        // with, so the Upgrade screen's bind reaches this instance.
        val video = Robolectric.buildService(RewardedVideoLoaderService::class.java).create().get()
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setClassName("com.talretec", "googleads.video.RewardedVideoLoaderService"),
            ComponentName(app, RewardedVideoLoaderService::class.java), video.onBind(null))
        val main = Robolectric.buildActivity(main_activity::class.java).setup().get()
        val upgrade = openUpgradeFromTheDrawer(main)
        idleUntil { false } // the service connects and loads an ad
        upgrade.findViewById<View>(R.id.upgrade_video_button).performClick()
        idleUntil { upgrade.isFinishing }
        assertTrue(upgrade.isFinishing)
        // The video closes the screen without setting upgraded.
        assertFalse(GartaBex.upgraded)
    }

    @Test
    fun theFirstUseDayEndsAndAPurchaseLastsAcrossStarts() {
        // A simulated cold start: with the implementation cleared, Application.onCreate builds a
        // new one that reads the preferences again.
        fun start() {
            GartaBex.implementation = null
            app.onCreate()
        }
        // With no installDate stored, the first start records the current time and treats the user
        // as upgraded. The preset error_count of 3 must be read back unchanged.
        prefs.edit().clear().commit()
        prefs.edit().putInt("error_count", 3).commit()
        start()
        val installed = prefs.getLong("installDate", 0)
        assertEquals(System.currentTimeMillis().toDouble(), installed.toDouble(), 60_000.0)
        assertTrue(GartaBex.upgraded)
        assertEquals(3, GartaBex.error_count)

        // two days later
        prefs.edit().putLong("installDate", installed - 2 * 24 * 60 * 60 * 1000L).commit()
        // installDate is moved back 2 days (172 800 000 ms). The next start must leave the user
        // locked and keep the stored date as it is.
        start()
        assertFalse(GartaBex.upgraded)
        assertEquals(installed - 2 * 24 * 60 * 60 * 1000L, prefs.getLong("installDate", 0))

        // setUpgraded with 365 stores an expiry, so the next start restores upgraded even though
        // the first day is over.
        GartaBex.implementation!!.setUpgraded(app, 365)
        start()
        assertTrue(GartaBex.upgraded)
    }

    @Test
    fun aLockedUserGetsTheInterstitialAfterPlayAtMostOncePerSpacing() {
        // Every media file reports a duration of 1000 ms, so a play ends within the 2 s the looper
        // is advanced.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Cleared so that the value read below is the interstitial this test's service creates.
        IntersticialLoaderService.intersticial = null
        val ads = Robolectric.buildService(IntersticialLoaderService::class.java).create().get()
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setClassName("com.talretec", "googleads.intersticial.IntersticialLoaderService"),
            ComponentName(app, IntersticialLoaderService::class.java), ads.onBind(null))
        val main = Robolectric.buildActivity(main_activity::class.java).setup().get()
        // Ads must be 60 000 ms apart; the 61 000 ms shift of lastAdTime below goes one second
        // beyond that.
        RemoteConfig.time_between_ads = 60_000
        // One note, so that play has something to play through to its end.
        main.paper.drawingData.addNote(0, 0, RegularNote(32, 2, 5, 4, RegularNote.Articulation.none))
        val ad = IntersticialLoaderService.intersticial!!
        fun playToTheEnd() {
            assertTrue(shadowOf(main).clickMenuItem(R.id.main_menu_play))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        playToTheEnd()
        assertTrue("loaded on play, kept: too soon after the start", ad.isLoaded())
        // Moving lastAdTime back makes the spacing look passed, so the end of the next play shows
        // the ad.
        ad.lastAdTime -= 61_000 // a minute passes
        playToTheEnd()
        assertFalse("shown at the end of play", ad.isLoaded())
        // Right after a show the spacing has not passed again, so a third play only reloads.
        playToTheEnd()
        assertTrue("loaded again, kept: too soon after the last ad", ad.isLoaded())
    }
}
