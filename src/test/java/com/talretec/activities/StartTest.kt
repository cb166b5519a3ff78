/*
 * Follows the launcher from the splash screen to main_activity on a first run. With seenTutorial
 * cleared, the main screen must show its paper and keyboard, hold one track, start the onboarding
 * screen through ModuleLoadingActivity, and set seenTutorial to true.
 */
package com.talretec.activities

import android.content.Intent
import android.view.View
import gartaBex.GartaBex
import jaldaTia.ModuleLoadingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun theLauncherOpensTheMainScreenAndAFirstRunAsksForTheOnboarding() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(main_activity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Cleared before the main screen is built, because the onboarding start is checked right
        // after setup.
        GartaBex.seenTutorial = false
        val main = Robolectric.buildActivity(main_activity::class.java, next).setup().visible().get()
        assertTrue((main.paper as View).isShown)
        assertTrue(main.keyBoard.isShown)
        assertEquals(1, main.paper.drawingData.tracksSize())

        val onboarding = shadowOf(main).nextStartedActivity
        assertEquals(ModuleLoadingActivity::class.java.name, onboarding.component!!.className)
        assertEquals("onboarding", onboarding.getStringExtra("module"))
        val target = onboarding.getParcelableExtra<Intent>("intent")!!
        assertEquals("com.talretec.onboarding.onboardingActivities.Onboarding", target.component!!.className)
        assertTrue(GartaBex.seenTutorial)
    }
}
