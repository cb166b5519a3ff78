/*
 * Tests ViewSong, the read-only song preview, and the edit button that hands its song to
 * main_activity. The preview is reached from a song link through SplashScreen and the module
 * loader, or from the drawer when RemoteConfig.useOpenPreview is on. A local SongServer serves
 * MusicXML written from a song built in code. Its address reaches the app through the SongHosts
 * system property, which start sets and stop clears before stopping the server. Songs are compared
 * by snapshot, so the original, the preview and the editor's copy must match track by track and in
 * their measure metadata.
 */
package com.talretec.preview_song

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import chrome.SongHosts
import com.norraNo.beta.SheetMusicView
import com.ralrovel.writers.MusicXML_v2
import com.talretec.R
import com.talretec.activities.SplashScreen
import com.talretec.activities.main_activity
import com.talretec.activities.mainActivity.DrawerAdapter
import com.talretec.preview_song.activities.ViewSong
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import gartaBex.RemoteConfig
import jaldaTia.ModuleLoadingActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import valvaBex.note.DynamicNote
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import valvaBex.note.TripletNote
import valvaBex.repeatsTimeTempoAndKeyChanges.MeasureMetas
import java.io.ByteArrayOutputStream
import java.io.File

/** The song preview: a link's MusicXML from the song server, or a drawer song, read-only; "edit". */
@RunWith(RobolectricTestRunner::class)
class PreviewSongTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = SongServer(0)

    @Before
    fun start() {
        System.setProperty(SongHosts.PROPERTY, server.address)
        GartaBex.implementation = GartaBex_implementation(app)
        GartaBex.seenTutorial = true
        // Cleared so a test can tell whether opening the editor set the cached song path.
        GartaBex.NotescriptCache = null
    }

    @After
    fun stop() {
        System.clearProperty(SongHosts.PROPERTY)
        // useOpenPreview is static and one test turns it on, so it is reset here for the tests
        // after it.
        RemoteConfig.useOpenPreview = false
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleUntil(done: () -> Boolean) {
        // Fails with "waited too long" after 15 s of real time instead of returning quietly, so a
        // song that never loads ends the test at this call.
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "waited too long" }
            idle()
            Thread.sleep(10)
        }
    }

    /** | dynamic C4 rest E4+G4 triplet(B3 x3) | 3/4, close repeat: D5 half, F#4 half tied over |, and a violin | rest D4 |. */
    private fun song(paper: SheetMusicView) = paper.also {
        val ddb = it.drawingData
        listOf(DynamicNote(80), RegularNote(32, 1, 4), RestNote(32), RegularNote(32, 5, 4).apply { addChord(8, 4) },
            TripletNote(0, 32), RegularNote(64, 3, 5), RegularNote(64, 7, 4)).forEachIndexed { i, n -> ddb.addNote(0, i, n) }
        ddb.addTrack(40.toByte())
        listOf(RestNote(64), RegularNote(64, 3, 4)).forEachIndexed { i, n -> ddb.addNote(1, i, n) }
        // Measure 0 gets repeats = 2, and a second measure is added from its saved text form, so
        // measure metadata also has to survive the trip through MusicXML.
        ddb.measureMetaData.getMeta(0).repeats = 2
        ddb.measureMetaData.add(MeasureMetas("1,1,${3 shl 4 or 4},-1,0"))
        it.setSongTitle("Waltz")
    }

    /**
     * Pairs each track's instrument, default clef and saved notes with the saved measure metadata;
     * two songs count as equal when these pairs are equal.
     */
    private fun snapshot(paper: SheetMusicView) = paper.drawingData.let { ddb ->
        ddb.tracks.map { t -> listOf(t.instrument, t.defaultCleff, t.notes.map { it.save() }) } to ddb.measureMetaData.save()
    }

    private fun through(loading: Intent): Intent {
        assertEquals(ModuleLoadingActivity::class.java.name, loading.component!!.className)
        val loader = Robolectric.buildActivity(ModuleLoadingActivity::class.java, loading).setup().get()
        // Returns the intent the loader starts for result, which is the screen behind it.
        return shadowOf(loader).nextStartedActivityForResult.intent
    }

    private fun link(link: String) = through(shadowOf(
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()).nextStartedActivity)

    private fun paper(preview: ViewSong) = preview.findViewById<SheetMusicView>(R.id.sheet_music_listview)

    /** A tap in a measure (in the editor it places the cursor) */
    private fun tap(paper: SheetMusicView) {
        val measure = paper.getChildAt(1).findViewById<View>(R.id.measure_view)
        // Takes the measure's window position minus the paper's, axis by axis, plus half the
        // measure's size, giving the measure's centre in the paper's coordinates. For example, a
        // 200×100 measure at (40, 300) in a paper at (0, 200) gives (140, 150).
        val (x, y) = IntArray(2).also { measure.getLocationInWindow(it) }.zip(IntArray(2).also { paper.getLocationInWindow(it) })
            .zip(listOf(measure.width, measure.height)) { (at, origin), size -> (at - origin + size / 2).toFloat() }
        val t = SystemClock.uptimeMillis()
        // Both events carry the same time and point, making a single tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) paper.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        idle()
    }

    private fun edit(preview: ViewSong): main_activity {
        preview.findViewById<View>(R.id.view_song_edit_button).performClick()
        val next = shadowOf(preview).nextStartedActivity
        assertEquals(main_activity::class.java.name, next.component!!.className)
        assertTrue(preview.isFinishing)
        return Robolectric.buildActivity(main_activity::class.java, next).setup().get().also { idle() }
    }

    @Test
    fun aSongLinkShowsTheServersMusicXmlReadOnlyAndEditOpensItInTheEditor() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val original = song(SheetMusicView(host, null))
        server.files["/raw/music_xml/waltz"] =
            ByteArrayOutputStream().also { MusicXML_v2(host, "Waltz", original.drawingData).write(it) }.toByteArray()
        // A file named Waltz.znotes already exists, so opening the preview in the editor must not
        // overwrite it.
        File(app.filesDir, "Waltz.znotes").writeText("another song of that name")

        val preview = Robolectric.buildActivity(ViewSong::class.java, link("https://songs.example/view_song.html?q=waltz")).setup().visible().get()
        idleUntil { paper(preview).save.songTitle != null }
        assertEquals("Waltz", paper(preview).save.songTitle)
        assertEquals(snapshot(original), snapshot(paper(preview)))
        tap(paper(preview))
        // In the preview the tap must leave the note cursor at 0.
        assertEquals(0, paper(preview).drawingData.note_cursor.xClick)

        val main = edit(preview)
        // Because Waltz.znotes is taken, the edited copy is cached as Waltz 2.znotes, and the
        // existing file keeps its text.
        assertEquals(File(app.filesDir, "Waltz 2.znotes").path, GartaBex.NotescriptCache)
        assertEquals("another song of that name", File(app.filesDir, "Waltz.znotes").readText())
        assertEquals(snapshot(original), snapshot(main.paper as SheetMusicView))
    }

    @Test
    fun aDrawerSongOpensInThePreviewWhenTheRemoteSettingSaysSo() {
        val main = Robolectric.buildActivity(main_activity::class.java).setup().visible().get()
        idle()
        // set after the start's remote config fetch
        RemoteConfig.useOpenPreview = true
        val song = song(SheetMusicView(main, null))
        // Saving returns the song's file, and the drawer must then list it as Waltz.znotes.
        val saved = song.save.save()
        val list = main.findViewById<ListView>(R.id.drawer_list_view)
        (list.adapter as DrawerAdapter).setArray(main)
        idle()
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Waltz.znotes" }
        // Scrolled into view first, since only visible rows exist as child views; the child index
        // is the position minus the first visible position.
        list.setSelection(position)
        idle()
        list.getChildAt(position - list.firstVisiblePosition).performClick()

        val open = through(shadowOf(main).nextStartedActivity)
        assertEquals(Uri.fromFile(saved), open.data)
        val preview = Robolectric.buildActivity(ViewSong::class.java, open).setup().visible().get()
        idle()
        assertEquals(snapshot(song), snapshot(paper(preview)))
        edit(preview)
        // A drawer song opens in the editor under its own file path, with no copy made.
        assertEquals(saved.path, GartaBex.NotescriptCache)
    }

    @Test
    fun aViewSongLinkWithoutASongSaysItCannotLoadItAndCloses() {
        // A view_song link with no q parameter names no song.
        val preview = Robolectric.buildActivity(ViewSong::class.java, link("https://songs.example/view_song.html")).setup().get()
        idleUntil { preview.isFinishing }
        // The screen shows the song_not_loaded toast, finishes, and caches nothing for the editor.
        assertEquals(app.getString(R.string.song_not_loaded), ShadowToast.getTextOfLatestToast())
        assertEquals(null, GartaBex.NotescriptCache)
    }
}
