/*
 * Opens a screen backed by an on-demand split module, given the module name and the intent to
 * launch. If the module is already installed, the intent is started at once. Otherwise a progress
 * dialog is shown, an install is requested through Play's SplitInstallManager, and a listener
 * follows only the updates for that session. On INSTALLED the activity refreshes its view of
 * installed code and launches the intent for result; on FAILED or CANCELED it shows a toast and
 * finishes. The launched activity's result is passed back to this activity's caller, and install
 * errors go to CrashReporter.
 */
package jaldaTia

import Analytics.CrashReporter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallHelper
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus

class ModuleLoadingActivity : AppCompatActivity() {
    /**
     * Lazy, so the dialog is only built when an install is needed; the already-installed path
     * never creates it.
     */
    private val dialog by lazy { ModuleLoaderDialog(this) }
    // Unregisters the install listener once one is registered; run at destroy.
    private var stopListening = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required: a caller that omits "module" or "intent" gets a
        // NullPointerException here.
        val module = intent.getStringExtra("module")!!

        val launchIntent = intent.getParcelableExtra<Intent>("intent")!!

        val cManager = SplitInstallManagerFactory.create(this)

        // The early return skips the dialog and the listener, so stopListening stays the empty
        // lambda and onDestroy unregisters nothing.
        val alreadyInstalled = cManager.installedModules.contains(module)
        if (alreadyInstalled)
            return loadModuleLaunch(this, launchIntent)

        dialog.dialog.show()

        // Updates are matched against this id, which is only set from the completed startInstall
        // task, so updates for other sessions, and any that arrive before then, are ignored.
        var sessionId = -2

        val listener = object : SplitInstallStateUpdatedListener {
            override fun onStateUpdate(state: SplitInstallSessionState) {
                val isOurUpdate = state.sessionId() == sessionId

                if (isOurUpdate) {
                    when (state.status()) {
                        SplitInstallSessionStatus.DOWNLOADING -> {
                            // Raw byte counts are passed as current and total, for example
                            // 2,000,000 of 8,000,000 bytes.
                            dialog.updateProgress(
                                state.bytesDownloaded().toInt(),
                                state.totalBytesToDownload().toInt()
                            )
                        }
                        SplitInstallSessionStatus.INSTALLED -> {
                            dialog.dismiss()
                            // The listener is unregistered on INSTALLED, FAILED or CANCELED, and at
                            // destroy.
                            cManager.unregisterListener(this)
                            // Inside the listener object, `this` is the listener, so the activity
                            // has to be named explicitly.
                            loadModuleLaunch(this@ModuleLoadingActivity, launchIntent)
                        }
                        SplitInstallSessionStatus.FAILED, SplitInstallSessionStatus.CANCELED -> {
                            Toast.makeText(this@ModuleLoadingActivity, "failed to load Update", Toast.LENGTH_LONG).show()
                            dialog.dismiss()
                            cManager.unregisterListener(this)
                            finish()
                        }
                        SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> {
                            // Play asks the user to allow the download; a refusal arrives as CANCELED.
                            cManager.startConfirmationDialogForResult(state, this@ModuleLoadingActivity, 6)
                        }
                        SplitInstallSessionStatus.DOWNLOADED ->{
                            // DOWNLOADED comes before INSTALLED, so the bar shows full while Play
                            // installs the split.
                            dialog.updateProgress(100, 100)
                        }
                    }
                }
            }
        }

        val request = SplitInstallRequest.newBuilder().addModule(module).build()

        cManager.registerListener(listener)
        stopListening = { cManager.unregisterListener(listener) }
        // Created here to capture the stack of this call site, which the asynchronous task
        // callbacks would not have.
        val originalEX = Exception("loading module:$module")
        cManager.startInstall(request)
            .addOnSuccessListener { }
            .addOnCompleteListener {
                // the session id is taken from the completed task
                if (it.isSuccessful) {
                    sessionId = it.result
                } else if (it.exception != null) {
                    // A failed task reaches this branch and also the failure listener below, and
                    // each sends its own report with a different primary exception.
                    originalEX.addSuppressed(it.exception)
                    CrashReporter.reporter?.sendDefaultErrorReport(
                        originalEX,
                        "loading module:${module}"
                    )
                }
            }
            .addOnFailureListener { e ->
                e.addSuppressed(originalEX)
                CrashReporter.reporter?.sendDefaultErrorReport(
                    e,
                    "loading module:${module}"
                )

                // After a failed install request, the module is queued with deferredInstall and
                // the target activity is not started: the loading screen closes.
                cManager.deferredInstall(listOf(module))
                dialog.dismiss()
                finish()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener if the activity is destroyed mid-install, so updates no longer
        // reach this activity.
        stopListening()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Makes code and resources from newly installed splits reachable through this activity's
        // context.
        SplitCompat.install(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5 is the request code loadModuleLaunch uses, so the target activity's result and data
        // are forwarded to whoever started this screen, which then closes.
        if(requestCode == 5) {
            setResult(resultCode, data)
            finish()
        }
    }
}

//update the app info after a module install, then start the target activity
private fun loadModuleLaunch(context: Activity, intent: Intent) {
    // Run again so the activity sees the split that was just installed before the intent is
    // started.
    SplitCompat.install(context)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val logger = SplitInstallHelper.a
        // Together with the outer check, this limits the call to API 26 and 27 (O and O_MR1).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            logger.a(Log.INFO, "Calling dispatchPackageBroadcast")

            try {
                // Reflection chain: the static currentActivityThread() gives the process's
                // ActivityThread, its mAppThread field gives the application thread, and that
                // object's dispatchPackageBroadcast is called with this package name. Any failure,
                // including a missing method or field, is only logged, and the launch still goes
                // ahead.
                val activityThread = Class.forName("android.app.ActivityThread")
                val activityThreadMethod =
                    activityThread.getMethod("currentActivityThread")
                activityThreadMethod.isAccessible = true
                val currentActivityThread = activityThreadMethod.invoke(null)

                val mActivityThreadField =
                    activityThread.getDeclaredField("mAppThread")
                mActivityThreadField.isAccessible = true
                val mAppThread = mActivityThreadField[currentActivityThread]

                val cls: Class<*> = mAppThread.javaClass
                val broadcastMethod = cls.getMethod(
                    "dispatchPackageBroadcast", Int::class.javaPrimitiveType, Array<String>::class.java
                )
                broadcastMethod.invoke(mAppThread, 3, arrayOf(context.packageName))

                logger.a(Log.INFO, "Called dispatchPackageBroadcast")
            } catch (thr: Exception) {
                logger.a(thr, "Update app info with dispatchPackageBroadcast failed!")
            }
        }
    }

    // Request code 5 links the target's result to onActivityResult above.
    context.startActivityForResult(intent, 5)
}
