/*
 * Checks RemoteConfig_implementation against the "RemoteConfig" shared preferences. Each test
 * seeds the preferences, builds the implementation with a null second argument, idles the main
 * looper, and reads back the RemoteConfig statics and the preferences. The statics outlive a test,
 * so the first test moves them away from the seeded values beforehand and the second sets
 * useOpenPreview back to false.
 */
package gartaBex

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun theSavedValuesAreLoadedThenFetchedAndSavedAgain() {
        val app = RuntimeEnvironment.getApplication()
        // Lets work posted at application startup run before the preferences are seeded.
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = app.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE)
        prefs.edit().clear().putLong("time_between_ads", 42000L).putString("exportSKU", "export_b").putBoolean("default_audio", true).commit()
        // These differ from the seeded values, so the assert below passes only if the values were
        // read from the preferences.
        RemoteConfig.time_between_ads = 3 * 60 * 1000L
        RemoteConfig.exportSKU = "exportability_ab"
        RemoteConfig.default_audio = false

        RemoteConfig_implementation(app, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(42000L, "export_b", true),
            listOf(RemoteConfig.time_between_ads, RemoteConfig.exportSKU, RemoteConfig.default_audio))
        // the fetched values are saved for the next start
        assertEquals(true, prefs.contains("useOpenPreview"))
    }

    @Test
    fun theOpenPreviewAndNewLayoutFlagsKeepTheirOwnValues() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = app.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE)
        prefs.edit().clear().putBoolean("useOpenPreview", true).putBoolean("use_new_layout", true).commit()

        RemoteConfig_implementation(app, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true), listOf(RemoteConfig.useOpenPreview, prefs.getBoolean("use_new_layout", false)))
        // Restores the static so later tests do not inherit true.
        RemoteConfig.useOpenPreview = false
    }
}
