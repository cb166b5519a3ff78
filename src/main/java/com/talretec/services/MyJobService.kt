/*
 * Runs as a WorkManager worker whose input data carries a tag and notification fields. Only the
 * "notification_open" tag is handled. For that tag, it requests a deferred install of the
 * preview_song module if it is missing, builds an explicit intent for the song view activity with
 * the stream URI, MIME type and text extras, and hands that intent to
 * FirebaseMessagingReciever.sendNotification. Any other tag is reported through CrashReporter, and
 * the job returns success either way.
 */
package com.talretec.services

import Analytics.CrashReporter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory

class MyJobService(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val data = inputData
        val tag = data.getString("tag")
        // A missing tag throws here, failing the work instead of reaching the report branch.
        if (tag!! != "notification_open") {
            CrashReporter.reporter?.sendDefaultErrorReport("fialed to process job", "tag:${inputData.getString("tag")}", "data:${inputData}")
        } else {
            val notificationTitle = data.getString("title")
            val notificationDescription = data.getString("message")
            val context = applicationContext!!
            val splitInstallManager= SplitInstallManagerFactory.create(context)
            if(!splitInstallManager.installedModules.contains("preview_song")){
                splitInstallManager.deferredInstall(arrayListOf("preview_song"))
            }
            val intent = Intent().setClassName("com.talretec","com.talretec.preview_song.activities.ViewSong")
                .setDataAndType(Uri.parse(data.getString(Intent.EXTRA_STREAM)),data.getString("type"))
            val bundle = Bundle()
            bundle.putCharSequence("title", notificationTitle)
            bundle.putCharSequence("message", notificationDescription)
            bundle.putCharSequence(Intent.EXTRA_STREAM, data.getString(Intent.EXTRA_STREAM))
            intent.replaceExtras(bundle)
            FirebaseMessagingReciever.sendNotification(applicationContext, notificationTitle, notificationDescription,intent)
        }

        return Result.success()
    }
}
