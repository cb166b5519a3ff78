/*
 * Drives the main screen's song files through its UI. It covers saving when the screen is left,
 * naming the song by the drawer title field, the save button and the settings dialog, starting a
 * new song, opening a song from the drawer, deleting, archiving and restoring, old .notes files,
 * and files that are not songs. Song files are placed in filesDir as zips holding one track0.txt
 * entry. Results are read from the song title, GartaBex.NotescriptCache, the drawer items, and a
 * second SheetMusicView that opens the saved file. The dialog click helpers idle the main looper
 * afterwards so work the click posts has run.
 */
package com.talretec.activities.mainActivity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.navigation.NavigationView
import com.norraNo.beta.SheetMusicView
import com.norraNo.dialogs.songSettings
import com.talretec.Application
import com.talretec.R
import com.talretec.activities.main_activity
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import gartaBex.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The song files of the main screen and its drawer. */
@RunWith(RobolectricTestRunner::class)
class SongFilesTest {
    private val files get() = RuntimeEnvironment.getApplication().filesDir

    @Before
    fun quietStart() {
        // GartaBex state is static and outlives each test, so it is reset here; seenTutorial is
        // true so the main screen does not start the onboarding.
        GartaBex.implementation = GartaBex_implementation(RuntimeEnvironment.getApplication())
        GartaBex.NotescriptCache = null
        GartaBex.seenTutorial = true
        RemoteConfig.useOpenPreview = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle or fetch
     * the new activity after a recreate.
     */
    private fun start() = Robolectric.buildActivity(main_activity::class.java).setup().visible().also { idle() }

    private fun note(name: Int) = RegularNote(32, 0, name, 4, RegularNote.Articulation.none)

    /**
     * Writes a zip with a single track0.txt entry holding the given track text.
     */
    private fun song(name: String, track0: String) = File(files, name).also { f ->
        ZipOutputStream(FileOutputStream(f)).use { z -> z.putNextEntry(ZipEntry("/track0.txt")); z.write(track0.toByteArray()) }
    }

    private fun items(main: main_activity) = main.findViewById<ListView>(R.id.drawer_list_view).adapter.let { a ->
        (0 until a.count).map { a.getItem(it) }
    }

    /** The drawer list's row that shows the file [name], laid out as the user sees it. */
    private fun row(main: main_activity, name: String): View {
        val list = main.findViewById<ListView>(R.id.drawer_list_view)
        val position = items(main).indexOf(name)
        // ListView only holds views for rows on screen, so the row is scrolled into view and the
        // looper idled before the child is read.
        list.setSelection(position)
        idle()
        // Children are indexed from the first visible row: position 5 with firstVisiblePosition 3
        // is child 2.
        return list.getChildAt(position - list.firstVisiblePosition)
    }

    /**
     * For dialogs owned by a DialogFragment; the overload below presses a button on the latest
     * plain dialog.
     */
    private fun click(dialog: DialogFragment?, button: Int) = (dialog!!.dialog as AlertDialog).getButton(button).performClick().also { idle() }

    private fun click(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick().also { idle() }

    /**
     * Takes the last Save fragment, so after several prompts the newest one is used.
     */
    private fun saveDialog(main: main_activity) = main.supportFragmentManager.fragments.last { it is com.norraNo.dialogs.Save } as DialogFragment

    @Test
    fun leavingTheMainScreenSavesTheSongAndTheNextStartReopensIt() {
        val first = start()
        val ddb = first.get().paper.drawingData
        ddb.addNote(0, 0, note(5))
        ddb.addNote(0, 1, note(7))
        val notes = ddb.saveTrack(0)
        // Leaving the screen is what saves, and NotescriptCache then names the saved file.
        first.pause().stop().destroy()

        val saved = File(GartaBex.NotescriptCache!!)
        assertEquals(files, saved.parentFile)
        assertTrue(saved.name.endsWith(".znotes"))
        // the next start: the application reads its preferences again
        GartaBex.implementation = null
        GartaBex.NotescriptCache = null
        (RuntimeEnvironment.getApplication() as Application).onCreate()
        assertEquals(saved.path, GartaBex.NotescriptCache)

        val next = start().get()
        assertEquals(notes, next.paper.drawingData.saveTrack(0))
        // The reopened song is named after its file without the extension.
        assertEquals(saved.nameWithoutExtension, next.paper.save.songTitle)
    }

    @Test
    fun theDrawerTitleFieldTheSaveButtonAndTheSettingsNameTheSong() {
        val main = start().get()
        val field = main.findViewById<EditText>(R.id.title_song_edit_text)
        main.paper.setSongTitle("old")
        main.dl.openDrawer(GravityCompat.START, false)
        assertEquals("old", field.text.toString())
        field.setText("Morning.Song")
        // Done on the keyboard applies the field: "Morning.Song" becomes "MorningSong", and that
        // file is created and listed in the drawer.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("MorningSong", main.paper.save.songTitle)
        assertTrue(File(files, "MorningSong.znotes").exists())
        assertTrue("MorningSong.znotes" in items(main))

        field.setText("Noon")
        // Closing the drawer also applies the field, which here shows as the activity title.
        main.dl.closeDrawer(GravityCompat.START, false)
        assertEquals("Noon", main.title)

        main.dl.openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.click_action_settings).performClick()
        idle()
        main.dl.closeDrawer(GravityCompat.START, false) // the drawer's closing ends
        val settings = main.supportFragmentManager.findFragmentByTag("tag") as songSettings
        settings.title.setText("Evening")
        click(settings, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Evening", main.paper.save.songTitle)

        main.dl.openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.click_action_save).performClick()
        // The save button writes the file under the name last set in the settings dialog.
        assertEquals(File(files, "Evening.znotes").path, GartaBex.NotescriptCache)
        assertTrue("Evening.znotes" in items(main))
    }

    @Test
    fun anEmptyTitleFieldKeepsTheSongsName() {
        val main = start().get()
        val field = main.findViewById<EditText>(R.id.title_song_edit_text)
        main.paper.setSongTitle("kept")
        main.dl.openDrawer(GravityCompat.START, false)
        // An empty field changes nothing, whether the drawer is closed or the save button is
        // pressed.
        field.setText("")
        main.dl.closeDrawer(GravityCompat.START, false)
        assertEquals("kept", main.paper.save.songTitle)

        main.dl.openDrawer(GravityCompat.START, false)
        field.setText("")
        main.findViewById<View>(R.id.click_action_save).performClick()
        assertEquals("kept", main.paper.save.songTitle)
        assertEquals(File(files, "kept.znotes").path, GartaBex.NotescriptCache)
    }

    @Test
    fun aNewSongSavesOrDiscardsTheCurrentOneAndStartsEmpty() {
        val controller = start()
        val main = controller.get()
        main.paper.setSongTitle("first")
        main.paper.drawingData.addNote(0, 0, note(5))
        val notes = main.paper.drawingData.saveTrack(0)
        // The news menu item asks whether to save; the positive button saves "first", and the
        // screen is rebuilt, so controller.get() returns a new activity.
        main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.news, 0)
        idle()
        click(saveDialog(main), DialogInterface.BUTTON_POSITIVE)

        val fresh = controller.get()
        assertNotSame(main, fresh)
        assertEquals(0, fresh.paper.drawingData.trackNotesSize(0))
        val check = SheetMusicView(fresh, null)
        check.save.openZip(File(files, "first.znotes"))
        assertEquals(notes, check.drawingData.saveTrack(0))
        // Neither the save nor the fresh, unnamed song leaves a file with an empty name.
        assertFalse(File(files, ".znotes").exists())

        fresh.paper.drawingData.addNote(0, 0, note(9))
        fresh.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.news, 0)
        idle()
        // The negative button discards the change, and the new song is still empty.
        click(saveDialog(fresh), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, controller.get().paper.drawingData.trackNotesSize(0))
        assertFalse(File(files, ".znotes").exists())
    }

    @Test
    fun aTapOnASongInTheDrawerSavesTheCurrentOneAndOpensIt() {
        song("other.znotes", "0>0/16>0>[9]>[4]>0")
        val main = start().get()
        main.paper.setSongTitle("current")
        main.paper.drawingData.addNote(0, 0, note(5))
        val notes = main.paper.drawingData.saveTrack(0)
        // Tapping a drawer row asks about the current song first; saving it keeps "current" on
        // disk, and "other" is opened.
        row(main, "other.znotes").performClick()
        idle()
        click(saveDialog(main), DialogInterface.BUTTON_POSITIVE)

        assertEquals("other", main.paper.save.songTitle)
        assertEquals("0>0/16>0>[9]>[4]>0", main.paper.drawingData.saveTrack(0))
        val check = SheetMusicView(main, null)
        check.save.openZip(File(files, "current.znotes"))
        assertEquals(notes, check.drawingData.saveTrack(0))
    }

    @Test
    fun theTrashButtonDeletesOrArchivesAndTheArchiveRowOpensASongAgain() {
        song("a.znotes", "0>0/16>0>[2]>[4]>0")
        song("b.znotes", "0>0/16>0>[4]>[4]>0")
        val main = start().get()
        row(main, "a.znotes").findViewById<View>(R.id.drawer_button_view).performClick()
        idle()
        // The trash dialog's positive button deletes the file and its drawer row.
        click(DialogInterface.BUTTON_POSITIVE)
        assertFalse(File(files, "a.znotes").exists())
        assertFalse("a.znotes" in items(main))

        row(main, "b.znotes").findViewById<View>(R.id.drawer_button_view).performClick()
        idle()
        // The neutral button moves the file into the archive folder, which leaves only the open
        // and archive rows in the drawer.
        click(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(File(files, "archive/b.znotes").exists())
        assertEquals(listOf(main.getString(R.string.open), main.getString(R.string.archive)), items(main))

        row(main, main.getString(R.string.archive)).performClick()
        idle()
        val archive = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(1, archive.findViewById<RadioGroup>(R.id.open_file_radiogroup).childCount)
        // Restoring the one archived song moves it back and removes the now empty archive folder;
        // the save prompt follows, and the restored song opens.
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(File(files, "b.znotes").exists())
        assertFalse(File(files, "archive").exists())
        click(saveDialog(main), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("b", main.paper.save.songTitle)
        assertEquals("0>0/16>0>[4]>[4]>0", main.paper.drawingData.saveTrack(0))
    }

    @Test
    fun anArchivedSongComesBackBesideANewSongOfTheSameName() {
        song("b.znotes", "0>0/16>0>[4]>[4]>0")
        val main = start().get()
        row(main, "b.znotes").findViewById<View>(R.id.drawer_button_view).performClick()
        idle()
        click(DialogInterface.BUTTON_NEUTRAL)
        // A new b.znotes now holds the name, so the restored song opens as "b1" with its archived
        // notes while b.znotes keeps the newer track.
        song("b.znotes", "0>0/16>0>[7]>[4]>0")
        row(main, main.getString(R.string.archive)).performClick()
        idle()
        click(DialogInterface.BUTTON_POSITIVE)
        click(saveDialog(main), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("b1", main.paper.save.songTitle)
        assertEquals("0>0/16>0>[4]>[4]>0", main.paper.drawingData.saveTrack(0))
        val check = SheetMusicView(main, null)
        check.save.openZip(File(files, "b.znotes"))
        assertEquals("0>0/16>0>[7]>[4]>0", check.drawingData.saveTrack(0))
    }

    @Test
    fun anOldNotesSongOpensIntoItsTracksAndNotes() {
        // An old plain-text .notes file opens into two tracks with the key and tempo the
        // assertions list, and the title comes from the file name.
        File(files, "old.notes").writeText("2_100_Old Title<2_1/32>0>5>4>0/16>0>-1>0>0<1_0/64>0>[3.5]>[3.3]>2")
        val main = start().get()
        row(main, "old.notes").performClick()
        idle()
        click(saveDialog(main), DialogInterface.BUTTON_NEGATIVE)

        val ddb = main.paper.drawingData
        assertEquals(2, ddb.tracksSize())
        assertEquals(listOf(0, 1), listOf(ddb.getTrack(0).defaultCleff, ddb.getTrack(1).defaultCleff))
        assertEquals(listOf(0, 0), listOf(ddb.getTrack(0).instrument.toInt(), ddb.getTrack(1).instrument.toInt()))
        val first = ddb.getTrack(0).notes
        assertEquals(listOf(5, 4), (first[0] as RegularNote).let { listOf(it.name, it.octave) })
        assertTrue(first[1] is RestNote)
        assertEquals(2, first.size)
        assertEquals("64>0>[3.5]>[3.3]>2", ddb.getTrack(1).notes.single().save())
        assertEquals(listOf(2, 100), listOf(ddb.key.key, ddb.key.tempo))
        assertEquals(listOf("old", "old"), listOf(main.paper.save.songTitle, main.title))
    }

    @Test
    fun aFileThatIsNeitherZipNorNotesOpensNothing() {
        // A .znotes file holding XML shows the "opening xml file" toast and leaves the current
        // notes as they were, while an unreadable .notes file leaves one empty track.
        File(files, "page.znotes").writeText("<?xml version=\"1.0\"?><score-partwise/>")
        File(files, "junk.notes").writeText("not a song")
        val main = start().get()
        main.paper.drawingData.addNote(0, 0, note(5))
        val notes = main.paper.drawingData.saveTrack(0)
        row(main, "page.znotes").performClick()
        idle()
        click(saveDialog(main), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("opening xml file", ShadowToast.getTextOfLatestToast())
        assertEquals(notes, main.paper.drawingData.saveTrack(0))

        row(main, "junk.notes").performClick()
        idle()
        click(saveDialog(main), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, main.paper.drawingData.tracksSize())
        assertEquals(0, main.paper.drawingData.trackNotesSize(0))
    }
}
