/*
 * Tests the export chooser's link row end to end against a SongServer whose address is passed
 * through the SongHosts system property. Before each test, a three-note song titled with an
 * ampersand is built in a SheetMusicView and saved to the cache, and the MusicXML bytes
 * MusicXML_v2 writes for it are kept for comparison. shareLink clicks the row, builds the link
 * screen from the intent the chooser recorded, and pumps the main looper until that screen
 * finishes. Each test then reads the started share chooser, or the toast and the server's files
 * map. After each test the property is cleared and the server stopped.
 */
package com.ralrovel

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import chrome.SongHosts
import com.norraNo.beta.SheetMusicView
import com.ralrovel.writers.MusicXML_v2
import com.talretec.R
import com.talretec.activities.ExportSong
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import songserver.SongServer
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import java.io.ByteArrayOutputStream

/** The chooser's link row: the song's MusicXML PUT on the song server, its link shared. */
@RunWith(RobolectricTestRunner::class)
class ShareSongLinkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so every test gets its own server and an
     * empty files map.
     */
    private val server = SongServer(0)
    private lateinit var xml: ByteArray

    @Before
    fun currentSong() {
        // Set before any activity is built, so the link screen's upload goes to this server.
        System.setProperty(SongHosts.PROPERTY, server.address)
        GartaBex.implementation = GartaBex_implementation(app)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val paper = SheetMusicView(host, null)
        listOf(RegularNote(64, 1, 4), RestNote(32), RegularNote(32, 8, 4)).forEachIndexed { i, n -> paper.drawingData.addNote(0, i, n) }
        paper.setSongTitle("Tom & Jerry")
        // The chooser and link screen are built later without any reference to this view, so the
        // song can reach them only through what saveCache stores.
        paper.save.saveCache()
        // Written from the same drawing data and title as the upload, so assertArrayEquals can
        // compare the stored file byte for byte.
        xml = ByteArrayOutputStream().also { MusicXML_v2(host, "Tom & Jerry", paper.drawingData).write(it) }.toByteArray()
    }

    @After
    fun stop() {
        System.clearProperty(SongHosts.PROPERTY)
        server.stop()
    }

    /** The link row of the chooser, then the link screen until it finishes; returns the link screen. */
    private fun shareLink(): ShareSongLink {
        val chooser = Robolectric.buildActivity(ExportSong::class.java).setup().get()
        val list = chooser.findViewById<ListView>(R.id.activity_export_song_list_view)
        // performItemClick needs a row view, so row 9 gets a freshly built one because the list
        // may not be laid out yet.
        list.performItemClick(list.adapter.getView(9, null, list), 9, 9)
        // Robolectric only records started activities, so the link screen is built by hand from
        // the intent the chooser fired.
        val screen = Robolectric.buildActivity(ShareSongLink::class.java, shadowOf(chooser).nextStartedActivity).setup().get()
        // The upload finishes off the main thread, so the loop idles the main looper to run posted
        // results, polls every 10 ms and fails after 15 seconds.
        val end = System.currentTimeMillis() + 15000
        while (!screen.isFinishing) {
            assertTrue("waited for the upload", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return screen
    }

    @Test
    fun theLinkRowUploadsTheSongsMusicXmlAndSharesItsViewerLink() {
        val chooser = shadowOf(shareLink()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT))
        // The title and file URL travel as query parameters, and getQueryParameter decodes them,
        // so "Tom & Jerry" comes back whole even though a raw ampersand would split the query.
        assertEquals("https://songpages.example/viewSong.html", link.buildUpon().clearQuery().build().toString())
        assertEquals("Tom & Jerry", link.getQueryParameter("title"))
        val file = Uri.parse(link.getQueryParameter("url"))
        assertEquals("songs.example", file.host)
        // Only path segments 0 and 2 are compared, and segment 1 is left unchecked.
        assertEquals(listOf("userUploads", "Tom & Jerry.xml"), listOf(file.pathSegments[0], file.pathSegments[2]))
        // server.files is keyed by the request path, so the path from the shared link finds the
        // uploaded bytes.
        assertArrayEquals(xml, server.files[file.path])
    }

    @Test
    fun anUploadTheServerRefusesSharesNothingAndSaysSo() {
        server.refusesUploads = true
        val screen = shareLink()
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(server.files.isEmpty())
    }
}
