package jaldaTia

import android.app.Activity
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

/**
 * The progress shown while ModuleLoadingActivity installs a module. Backing out of it gives up
 * the wait and closes the loading screen.
 */
class ModuleLoaderDialog(val activity: Activity) {
    val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
        isIndeterminate = false
        max = 100
        progress = 0
    }

    val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle("Loading update")
        .setView(progressBar)
        .setOnCancelListener { activity.finish() }
        .create()

    /**
     * bytes downloaded out of total; a total of 0 (not known yet) leaves the bar as it is.
     */
    fun updateProgress(bytes: Int, total: Int) {
        if (total > 0) {
            progressBar.max = total
            progressBar.progress = bytes
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
