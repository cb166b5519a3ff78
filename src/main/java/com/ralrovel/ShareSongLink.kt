/*
 * Uploads a song as MusicXML with an HTTP PUT, then offers a link to it for sharing. onCreate runs
 * the work in a GlobalScope coroutine on the IO dispatcher. An UploadSongLink is built on the main
 * thread, the song is written straight into the connection's output stream, and the response is
 * read. A songpages.example viewer URL carrying the file URL and title is then shared through a
 * chooser, and the activity finishes.
 */
package com.ralrovel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import Analytics.CrashReporter
import chrome.SongHosts

import com.ralrovel.writers.MusicXML_v2
import com.ralrovel.writers.UploadSongLink
import com.google.android.play.core.splitcompat.SplitCompat
import com.talretec.R

import java.net.HttpURLConnection

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ShareSongLink : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Makes code and resources from installed dynamic feature modules available to this
        // activity, so it must run after super.attachBaseContext.
        SplitCompat.installActivity(this)
    }

    val enlace: ImageView by lazy{
        findViewById<ImageView>(R.id.enlace_buton)
    }
    val exportar: ImageView by lazy {
        findViewById(R.id.exportar_buton)
    }
    val clickToClose : View by lazy {
        findViewById(R.id.click_to_close)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A refused upload or a failed connection throws out of the upload below: it is reported,
        // the user is told, and the screen closes with nothing shared.
        val failed = CoroutineExceptionHandler { _, e ->
            CrashReporter.sendDefaultErrorReport(e, "share song link")
            runOnUiThread {
                Toast.makeText(this, R.string.upload_failed, Toast.LENGTH_LONG).show()
                finish()
            }
        }
        GlobalScope.launch (Dispatchers.IO + failed) {
            // UploadSongLink takes the activity, so it is built on Dispatchers.Main and awaited;
            // the IO work then goes on with its result.
            val uploadSongLink = async(Dispatchers.Main){
                UploadSongLink(this@ShareSongLink)
            }.await()
            val conn = SongHosts.open(uploadSongLink.fileUrl) as HttpURLConnection
            // This header asks the storage service to make the uploaded object publicly readable,
            // so anyone who receives the shared link can open it.
            conn.setRequestProperty("x-amz-grant-read", "uri=\"http://acs.amazonaws.com/groups/global/AllUsers\"")
            conn.setRequestProperty("Content-Type", "application/vnd.recordare.musicxml+xml")

            conn.requestMethod = "PUT"
            conn.doOutput = true

            // upload the song as MusicXML
            var outputStream = conn.outputStream

            MusicXML_v2(uploadSongLink.c, uploadSongLink.songTitle, uploadSongLink.sheetMusicView.drawingData).write(outputStream)
            outputStream.close()

            // The body is already written at this point. Reading inputStream completes the
            // request, and an error status of 400 or above makes it throw into the failed handler.
            conn.connect()
            var stream = conn.inputStream
            var myArray: ByteArray = ByteArray(1024)
            var amountReded = 0
            var s = ""
            amountReded = stream.read(myArray)
            while (amountReded > 0) {
                s = String(myArray, 0, amountReded)
                amountReded = stream.read(myArray)
            }

            conn.responseCode

            val str = Uri.Builder().run {
                scheme("https")
                authority("songpages.example")
                path("/viewSong.html")
                appendQueryParameter("url", uploadSongLink.fileUrl.toString())
                appendQueryParameter("title", uploadSongLink.songTitle)
            }
            // Sharing has to start on the main thread; finish closes this screen right after the
            // chooser is started.
            launch(Dispatchers.Main) {

                Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_TEXT, str.toString())
                    putExtra(Intent.EXTRA_SUBJECT, uploadSongLink.songTitle)
                    type = "text/plain"
                }.let {
                    startActivity(Intent.createChooser(it, "Download"))
                    finish()
                }
            }
        }
    }


}
