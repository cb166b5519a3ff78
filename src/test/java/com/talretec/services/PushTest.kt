/*
 * Checks the two ways the app posts a notification, a Firebase message handled by
 * FirebaseMessagingReciever and the MyJobService worker, and where a tap on each one leads. Each
 * test reads the one posted notification through posted(), which also requires its channel to
 * exist and its tap intent to be immutable. The intent saved in that PendingIntent is then either
 * replayed on SplashScreen or inspected directly.
 */
package com.talretec.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.talretec.activities.SplashScreen
import com.talretec.activities.main_activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The one notification showing, on a channel that exists, with an immutable tap intent. */
    private fun posted(): Notification {
        // single() fails when no notification or more than one is showing, so each test must post
        // exactly one.
        val n = shadowOf(manager).allNotifications.single()
        assertNotNull(manager.getNotificationChannel(n.channelId))
        assertTrue(n.contentIntent.isImmutable)
        return n
    }

    /**
     * Builds the service with a MESSAGING_EVENT intent carrying the message extras and runs its
     * start command, so the message is handled like a delivered push.
     */
    private fun receive(message: Bundle) = Robolectric.buildService(FirebaseMessagingReciever::class.java,
        Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message)).create().startCommand(0, 1)

    @Test
    fun aMessageWithAUrlPostsANotificationWhoseTapOpensTheLink() {
        val message = Bundle().apply {
            putString("gcm.notification.title", "New song")
            putString("gcm.notification.body", "Listen to it")
            // With the URL key, the tap leads through SplashScreen to the preview, and the
            // view_song link with q=waltz becomes the raw/music_xml/waltz address on the same
            // host.
            putString("URL", "https://songs.example/view_song.html?q=waltz")
        }
        receive(message)
        val tap = shadowOf(posted().contentIntent).savedIntent
        assertEquals(SplashScreen::class.java.name, tap.component!!.className)

        val splash = Robolectric.buildActivity(SplashScreen::class.java, tap).setup().get()
        // The splash screen starts the loader, and the preview intent is the loader's "intent"
        // extra.
        val preview = shadowOf(splash).nextStartedActivity.getParcelableExtra<Intent>("intent")!!
        assertEquals("https://songs.example/raw/music_xml/waltz", preview.dataString)
    }

    @Test
    fun aMessageWithoutAUrlPostsANotificationWhoseTapOpensTheApp() {
        receive(Bundle().apply {
            putString("gcm.notification.title", "New song")
            putString("gcm.notification.body", "Listen to it")
            // With only a song key and no URL, the tap must open main_activity, not a preview.
            putString("song", "waltz")
        })
        val splash = Robolectric.buildActivity(SplashScreen::class.java, shadowOf(posted().contentIntent).savedIntent).setup().get()
        assertEquals(main_activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun theNotificationOpenJobPostsANotificationThatOpensThePreview() {
        val input = Data.Builder().putString("tag", "notification_open").putString("title", "Song of the week")
            .putString("message", "Open it").putString(Intent.EXTRA_STREAM, "https://songs.example/raw/music_xml/week").build()
        // Runs tasks handed to the worker's executors at once, on the calling thread.
        val direct = Executor { it.run() }
        val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> error("no progress") }, ForegroundUpdater { _, _, _ -> error("no foreground") })
        assertEquals(ListenableWorker.Result.success(), MyJobService(app, params).doWork())
        val tap = shadowOf(posted().contentIntent).savedIntent
        // The tap opens ViewSong directly, named by its class string, with the EXTRA_STREAM value
        // as its data.
        assertEquals("com.talretec.preview_song.activities.ViewSong", tap.component!!.className)
        assertEquals("https://songs.example/raw/music_xml/week", tap.dataString)
    }
}
