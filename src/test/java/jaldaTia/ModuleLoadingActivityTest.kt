/*
 * Tests ModuleLoader.launchActivity for a module marked absent through
 * SplitInstallManagerFactory.notInstalled. The host starts ModuleLoadingActivity, which shows a
 * dialog with a progress bar while work runs on the main looper. When that work ends, the dialog
 * closes and the loader starts the target for result with request code 5. The set is static, so
 * each test clears it in finally. The second test destroys the loader before the looper runs and
 * checks that nothing is started later.
 */
package jaldaTia

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.talretec.onboarding.onboardingActivities.Onboarding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ModuleLoadingActivityTest {
    /**
     * Depth-first search of a view tree for the first ProgressBar, giving null if there is none.
     */
    private fun bar(v: View): ProgressBar? =
        v as? ProgressBar ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bar(g.getChildAt(it)) } }

    @Test
    fun aModuleNotInstalledShowsTheInstallProgressThenOpensTheTarget() {
        SplitInstallManagerFactory.notInstalled.add("onboarding")
        try {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val target = Intent().setClassName("com.talretec", Onboarding::class.java.name)
            ModuleLoader.launchActivity(host, "onboarding", target)
            // The loader is only created, yet its dialog already shows at this point.
            val loader = Robolectric.buildActivity(ModuleLoadingActivity::class.java, shadowOf(host).nextStartedActivity).create().get()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            val progress = bar(dialog.window!!.decorView)!!
            val looper = shadowOf(Looper.getMainLooper())
            var partway = false
            var steps = 0
            // Runs queued tasks one at a time, at most 100, so progress can be checked between
            // steps and a queue that never empties cannot hang the test.
            while (!looper.isIdle && steps++ < 100) {
                looper.runOneTask()
                // Counts only a value strictly between 0 and max while the dialog still shows,
                // such as 30 of 100, but never 0 or max.
                if (dialog.isShowing && progress.progress in 1 until progress.max) partway = true
            }
            assertTrue(partway)
            assertFalse(dialog.isShowing)
            val started = shadowOf(loader).nextStartedActivityForResult
            // The target is started for result with request code 5.
            assertEquals(5, started.requestCode)
            assertEquals(Onboarding::class.java.name, started.intent.component!!.className)
        } finally {
            SplitInstallManagerFactory.notInstalled.clear()
        }
    }

    @Test
    fun leavingWhileTheModuleDownloadsOpensNothingLater() {
        SplitInstallManagerFactory.notInstalled.add("onboarding")
        try {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            ModuleLoader.launchActivity(host, "onboarding", Intent().setClassName("com.talretec", Onboarding::class.java.name))
            val load = shadowOf(host).nextStartedActivity
            shadowOf(host).clearNextStartedActivities()
            val controller = Robolectric.buildActivity(ModuleLoadingActivity::class.java, load).create()
            // The loader is destroyed before the main looper runs, so whatever is queued there
            // runs after the loader is gone.
            controller.destroy()
            shadowOf(Looper.getMainLooper()).idle()
            // The destroyed loader started nothing for result.
            assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
        } finally {
            SplitInstallManagerFactory.notInstalled.clear()
        }
    }
}
