/*
 * Exercises the onboarding, tutorial, helpful-hints and help-me-use screens, each reached the way
 * the app reaches it. A ModuleLoader intent opens ModuleLoadingActivity, which starts the real
 * screen for result. The leanback pages are stepped with next() and back() on the page indicator.
 * Their texts, images and highlighted views are compared with the app's resources. Tests that
 * check animation pause ShadowChoreographer so that frames follow the looper's clock, and unpause
 * it in finally. Tests that depend on GartaBex flags or SplitInstallManagerFactory.notInstalled
 * set them at their own start.
 */
package com.talretec.onboarding

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.talretec.activities.HelpMeUseDialog
import com.talretec.activities.SplashScreen
import com.talretec.activities.main_activity
import com.talretec.onboarding.onboardingActivities.HelpfulHints
import com.talretec.onboarding.onboardingActivities.Onboarding
import com.talretec.onboarding.onboardingActivities.Tutorial
import com.talretec.onboarding.onboardingActivities.helpMeUse.Fragment as HelpFragment
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import jaldaTia.ModuleLoader
import jaldaTia.ModuleLoadingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import androidx.leanback.R.id as lb

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idling after the click lets the page change finish before the caller reads the page.
     */
    private fun Activity.next() = findViewById<View>(lb.page_indicator).performClick().also { looper.idle() }
    /**
     * Only a key-up of the left D-pad key is dispatched; the help test relies on it stepping back
     * one page.
     */
    private fun Activity.back() = findViewById<View>(lb.page_indicator)
        .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)).also { looper.idle() }
    /**
     * Gives the resource entry names of the three phone-view pictures, in action bar, paper,
     * keyboard order, so a page's pictures compare as a list of names.
     */
    private fun Activity.images() = listOf(R.id.action_bar_phone_view, R.id.paper_phone_view, R.id.keyboard_phone_view)
        .map { resources.getResourceEntryName(shadowOf(findViewById<ImageView>(it).drawable).createdFromResId) }
    /**
     * Window coordinates as the list [x, y], in the same form as each entry of a sampled cursor
     * path.
     */
    private fun Activity.location(id: Int) = IntArray(2).also { findViewById<View>(id).getLocationInWindow(it) }.toList()

    /** Follows a ModuleLoader intent through ModuleLoadingActivity to the screen it starts for result. */
    private fun throughLoader(load: Intent): Pair<ModuleLoadingActivity, Intent> {
        val loader = Robolectric.buildActivity(ModuleLoadingActivity::class.java, load).setup().get()
        val started = shadowOf(loader).nextStartedActivityForResult
        // The loader must start its target for result with request code 5.
        assertEquals(5, started.requestCode)
        return loader to started.intent
    }

    @Test
    fun aFirstRunShowsTheOnboardingPagesAndSavesThatItWasSeen() {
        // Cleared so that no module is listed as not installed and the loader starts its target at
        // once.
        SplitInstallManagerFactory.notInstalled.clear()
        // A user who has not seen the tutorial, so starting main_activity leads through the loader
        // to Onboarding.
        GartaBex.seenTutorial = false
        GartaBex.implementation = GartaBex_implementation(app)
        val main = Robolectric.buildActivity(main_activity::class.java).setup().get()
        val (loader, target) = throughLoader(shadowOf(main).nextStartedActivity)
        assertEquals(Onboarding::class.java.name, target.component!!.className)

        val controller = Robolectric.buildActivity(Onboarding::class.java, target).setup().visible()
        val o = controller.get()
        looper.idle()
        assertEquals(o.getString(R.string.welcome), o.text(lb.title))
        assertEquals(o.getString(R.string.onboarding_text_1), o.text(lb.description))
        o.next()
        assertEquals(o.getString(R.string.onboarding_text_2), o.text(lb.description))
        assertEquals(listOf("help_actionbar_menu", "help_menu_share", "help_keyboard"), o.images())
        // On the second page only the keyboard picture carries this exact color filter; the other
        // two are checked by image name alone.
        assertEquals(PorterDuffColorFilter(0xAA000000.toInt(), PorterDuff.Mode.SRC_ATOP),
            o.findViewById<ImageView>(R.id.keyboard_phone_view).colorFilter)
        o.next()
        assertEquals(o.getString(R.string.onboarding_text_3), o.text(lb.description))
        assertEquals("help_tutorial_button", o.images()[1])
        // The start button finishes the screen, yet seenTutorial is written only on destroy, as
        // the checks on either side of the destroy show.
        o.findViewById<View>(lb.button_start).performClick()
        assertTrue(o.isFinishing)

        val prefs = app.getSharedPreferences("sobreCliente", 0)
        assertFalse(prefs.getBoolean("seenTutorial", false))
        controller.pause().stop().destroy()
        assertTrue(prefs.getBoolean("seenTutorial", false))
        // the loading screen hands the result back and closes
        shadowOf(loader).receiveResult(target, Activity.RESULT_OK, Intent().putExtra("k", 1))
        assertTrue(loader.isFinishing)
        assertEquals(1, shadowOf(loader).resultIntent.getIntExtra("k", 0))

        // the next start reads the flag and asks for no onboarding
        GartaBex.implementation = null
        GartaBex.seenTutorial = false
        app.onCreate()
        // Cleared so that an activity still queued from the first main_activity cannot break the
        // null check.
        shadowOf(app).clearNextStartedActivities()
        val again = Robolectric.buildActivity(main_activity::class.java).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun theTutorialShowsItsNinePagesAndKeepsItsPageWhenRecreated() {
        // Built without an intent: the tutorial is opened directly, not through the loader.
        val controller = Robolectric.buildActivity(Tutorial::class.java).setup().visible()
        looper.idle()
        var t = controller.get()
        val texts = mutableListOf(t.text(lb.description))
        // Four steps reach page 5 with five descriptions collected; page 5 shows the action bar,
        // two notes and the keyboard-slide pictures.
        repeat(4) { t.next(); texts += t.text(lb.description) }
        assertEquals(listOf("help_actionbar", "help_two_notes", "help_keyboard_slide"), t.images())
        t.next(); texts += t.text(lb.description)
        // The screen is recreated on page 6 and must come back on page 6, text and pictures alike.
        // Three more steps then reach page 9, so nine descriptions are compared.
        controller.recreate()
        looper.idle()
        t = controller.get()
        assertEquals(texts.last(), t.text(lb.description))
        assertEquals(listOf("help_actionbar_menu", "help_menu_settings", "help_keyboard"), t.images())
        repeat(3) { t.next(); texts += t.text(lb.description) }
        assertEquals(listOf(R.string.tutorial_click_arrow_continue, R.string.tutorial_type_notes_keyboard,
            R.string.tutorial_add_rests, R.string.tutorial_change_entered_notes_length, R.string.tutorial_move_keyboard_octave,
            R.string.tutorial_change_key_tempo_title, R.string.tutorial_change_pages, R.string.tutorial_add_instrument,
            R.string.tutorial_export_song).map { t.getString(it) }, texts)
        t.findViewById<View>(lb.button_start).performClick()
        assertTrue(t.isFinishing)
    }

    @Test
    fun theHelpfulHintsLinkShowsAHintThatSharesTheAppAndMovesTheCursor() {
        SplitInstallManagerFactory.notInstalled.clear()
        // A view link opened on the splash screen goes through the loader to HelpfulHints.
        val splash = Robolectric.buildActivity(SplashScreen::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://songs.example/helpful_hints.html"))).setup().get()
        val target = throughLoader(shadowOf(splash).nextStartedActivity).second
        assertEquals(HelpfulHints::class.java.name, target.component!!.className)
        // witchHint can differ between launches, so the screen is rebuilt up to 60 times until
        // hints 0, 1 and 2 have all come up. Each hint is checked only the first time it appears.
        val seen = HashSet<Int>()
        var tries = 0
        while (seen.size < 3 && tries++ < 60) {
            val controller = Robolectric.buildActivity(HelpfulHints::class.java, target).setup().visible()
            val h = controller.get()
            if (seen.add(h.witchHint)) {
                // Only hints 1 and 2 get their text and cursor path checked: hint 1 expects the
                // share-song text and hint 2 the repeat text.
                if (h.witchHint != 0) {
                    assertEquals(h.getString(if (h.witchHint == 1) R.string.helpful_hint_shareSong else R.string.repeat),
                        h.text(R.id.helpful_hint_text))
                    // frames follow the clock, so the cursor's path can be sampled
                    ShadowChoreographer.setPaused(true)
                    try {
                        // the cursor's thread hands the animation to the main thread
                        val deadline = System.currentTimeMillis() + 10_000
                        // Waits up to 10 s of real time for the cursor to move off 0, advancing
                        // the looper 10 ms per round, since the animation is started from another
                        // thread.
                        while (h.cursor.translationX == 0f && System.currentTimeMillis() < deadline) {
                            Thread.sleep(10); looper.idleFor(Duration.ofMillis(10))
                        }
                        // 120 samples taken 100 ms apart cover 12 s of the looper's clock.
                        val path = (0 until 120).map { looper.idleFor(Duration.ofMillis(100)); h.location(R.id.helpful_hints_cursor) }
                        // The path must end on the button's left edge, at button height divided by
                        // part below its top. For a 120 px tall share button, part 2 gives 60 px;
                        // the rest button uses a quarter.
                        val (button, part) = if (h.witchHint == 1) R.id.helpful_hints_shareButton to 2 else R.id.quarterRestButton to 4
                        if (h.witchHint == 1) {
                            // The share hint's path must pass over the menu button and leave the
                            // drawer at translationX 0.
                            assertTrue(h.location(R.id.helpful_hints_menu_button) in path)
                            assertEquals(0f, h.findViewById<View>(R.id.helpful_hints_drawer).translationX)
                        }
                        val spot = h.location(button)
                        assertEquals(listOf(spot[0], spot[1] + h.findViewById<View>(button).height / part), path.last())
                    } finally {
                        ShadowChoreographer.setPaused(false)
                    }
                }
                // Every hint, including 0, has a share-app button that sends the Play Store
                // address as ACTION_SEND text.
                h.findViewById<View>(R.id.helpful_hints_share_app_button).performClick()
                val sent = shadowOf(h).nextStartedActivity
                assertEquals(Intent.ACTION_SEND, sent.action)
                assertEquals("https://play.google.com/store/apps/details?id=com.talretec", sent.getStringExtra(Intent.EXTRA_TEXT))
            }
            controller.pause().stop().destroy()
        }
        // Fails when 60 launches never produced all three hints.
        assertEquals(setOf(0, 1, 2), seen)
    }

    @Test
    fun theRestHintStopsPulsingWhenItsScreenCloses() {
        var controller = Robolectric.buildActivity(HelpfulHints::class.java).setup().visible()
        // Relaunches until the rest hint (2) comes up, destroying each discarded screen first.
        while (controller.get().witchHint != 2) {
            controller.pause().stop().destroy()
            controller = Robolectric.buildActivity(HelpfulHints::class.java).setup().visible()
        }
        val h = controller.get()
        ShadowChoreographer.setPaused(true)
        try {
            val deadline = System.currentTimeMillis() + 10_000
            while (h.cursor.translationX == 0f && System.currentTimeMillis() < deadline) {
                Thread.sleep(10); looper.idleFor(Duration.ofMillis(10))
            }
            // Two seconds of frames let the pulsing get going before the screen closes.
            looper.idleFor(Duration.ofSeconds(2))
            controller.pause().stop().destroy()
            // Five alpha samples taken 100 ms apart after destroy must all be equal, which holds
            // only if closing the screen stopped the pulsing.
            val alphas = (0 until 5).map { looper.idleFor(Duration.ofMillis(100)); h.cursor.alpha }
            assertEquals(1, alphas.toSet().size)
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }

    @Test
    fun aDialogsHelpIconOpensItsTopicWhosePagesHighlightItsControlsInTurn() {
        SplitInstallManagerFactory.notInstalled.clear()
        GartaBex.seenTutorial = true
        val main = Robolectric.buildActivity(main_activity::class.java).setup().get()
        // The settings item opens a dialog whose help button starts the help screen for that
        // dialog's topic.
        main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.click_action_settings, 0)
        looper.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_builder_help_button).performClick()
        val target = throughLoader(shadowOf(main).nextStartedActivity).second
        val h = Robolectric.buildActivity(HelpMeUseDialog::class.java, target).setup().visible().get()
        looper.idle()
        assertEquals(h.getString(R.string.action_settings), h.text(lb.title))
        val texts = h.resources.getStringArray(R.array.help_me_use_settings_strings)
        val on = h.getColor(R.color.help_highlight_transparent)
        val ids = listOf(R.id.help_me_use_layout, R.id.help_me_use_settings_title, R.id.help_me_use_settings_tempo)
        // The ids whose background is a ColorDrawable of the highlight color; any other background
        // counts as not highlighted.
        fun highlighted() = ids.filter { (h.findViewById<View>(it).background as? ColorDrawable)?.color == on }
        assertEquals(texts[0], h.text(lb.description))
        // Page i highlights exactly ids[i]: first the layout, then the title, then the tempo
        // control.
        assertEquals(ids.take(1), highlighted())
        h.next()
        assertEquals(texts[1], h.text(lb.description))
        assertEquals(ids.subList(1, 2), highlighted())
        h.next()
        assertEquals(ids.subList(2, 3), highlighted())
        // Stepping back from page 3 to page 2 must restore page 2's text and its highlight alone.
        h.back()
        assertEquals(texts[1], h.text(lb.description))
        assertEquals(ids.subList(1, 2), highlighted())
    }

    @Test
    fun everyDialogNumberOpensItsTopicAndAnUnknownOneClosesTheScreen() {
        // A bare FragmentActivity serves as the host that the help launch starts from.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // DialogBuilder numbers 2..16: title and page count of each topic
        val topics = listOf(R.string.measure to 5, R.string.action_settings to 4, R.string.dynamic to 3,
            R.string.edit_note to 8, R.string.edit_note to 3, R.string.triplet to 3, R.string.cleff to 3, R.string.news to 2,
            R.string.triplet to 3, R.string.lyrics_dialog_title to 4, R.string.instruments to 3, R.string.action_settings to 4,
            R.string.instruments to 3, R.string.repeat to 6, R.string.complaints to 7)
        // Numbers 0, 1 and 17 fall outside the table, and getOrNull(n - 2) turns them into null.
        // For example, n = 0 gives index -2, and n = 17 gives index 15, one past the last.
        for (n in listOf(0, 1) + (2..16) + 17) {
            ModuleLoader.launchHelpMeUseActivity(host, n)
            // The launch goes to the loader, and its "intent" extra holds the HelpMeUseDialog
            // intent, which is built here directly.
            val target = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>("intent")!!
            val controller = Robolectric.buildActivity(HelpMeUseDialog::class.java, target).setup()
            looper.idle()
            val h = controller.get()
            val topic = topics.getOrNull(n - 2)
            // An unknown number must finish the screen at once. A known one must stay open with
            // its title and a fragment whose helpIds count matches; for example, n = 2 gives
            // measure with 5 pages.
            assertEquals("help type $n", topic == null, h.isFinishing)
            if (topic != null) {
                val fragment = h.supportFragmentManager.findFragmentById(R.id.help_me_use_fragment) as HelpFragment
                assertEquals("help type $n", h.getString(topic.first) to topic.second, h.text(lb.title) to fragment.helpIds!!.size)
            }
            controller.pause().stop().destroy()
        }
    }
}
