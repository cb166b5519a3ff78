package jaldaTia

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

/**
 * Opens screens that live in feature modules. Every screen is named by class name in the package
 * "com.talretec" and started through ModuleLoadingActivity, which installs its module first when
 * it is missing.
 */
object ModuleLoader {
    private const val PACKAGE = "com.talretec"

    /**
     * Starts ModuleLoadingActivity with the module name and the intent of the screen to open. A
     * null activity (a dialog already detached from its screen) opens nothing.
     */
    @JvmStatic
    fun launchActivity(activity: Activity?, module: String, intent: Intent) {
        activity?.startActivity(
            Intent().setClassName(PACKAGE, "jaldaTia.ModuleLoadingActivity")
                .putExtra("module", module)
                .putExtra("intent", intent)
        )
    }

    /**
     * The export chooser, which lists the formats of the module holding the exporters.
     */
    @JvmStatic
    fun exportSong(activity: Activity) {
        launchActivity(
            activity,
            "ralroVel",
            Intent().setClassName(PACKAGE, "com.talretec.activities.ExportSong")
        )
    }

    /**
     * The read-only song preview of the song at uri.
     */
    @JvmStatic
    fun openPreviewSongActivity(activity: Activity, uri: Uri) {
        launchActivity(
            activity,
            "preview_song",
            Intent().setClassName(PACKAGE, "com.talretec.preview_song.activities.ViewSong")
                .setData(uri)
        )
    }

    /**
     * The help pager for topic classs, a HelpMeUseType stored as ordinal + 1. A number outside the
     * enum sends no topic, which the pager treats as ERROR: it reports and closes.
     */
    @JvmStatic
    fun launchHelpMeUseActivity(context: FragmentActivity, classs: Int) {
        val type = HelpMeUseType.values().getOrNull(classs - 1)
        launchActivity(
            context,
            "onboarding",
            Intent().setClassName(PACKAGE, "com.talretec.activities.HelpMeUseDialog")
                .putExtra("HelpMeUseType", type?.name)
        )
    }

    /**
     * Holds the binder of a bound service, cast to the interface T, in service: null until the
     * service is connected and again after it disconnects.
     */
    open class BaseServceConnection<T> : ServiceConnection {
        val service = MutableLiveData<T?>()

        @Suppress("UNCHECKED_CAST")
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service.value = binder as T
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service.value = null
        }
    }
}
