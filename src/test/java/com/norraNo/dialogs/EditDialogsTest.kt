/*
 * Opens each dialog reachable from the main screen through MainScreen and checks the change it
 * makes to the song. The dialogs covered are the special-note list, the octava dialog across a
 * rotation, an empty DialogBuilder list, the note and triplet editors, and the measure and
 * instrument dialogs. Most tests tap measure 0 first so that new notes go into it. Results are
 * read from the drawing data, mostly as saved note strings.
 */
package com.norraNo.dialogs

import android.content.DialogInterface
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import valvaBex.TimeSignatures
import com.norraNo.beta.sheetMusicView.MainScreen
import com.norraNo.dialogs.createNote.AddOctavaNote
import com.norraNo.dialogs.editInstrumentDialog.EditLyricDialog
import com.talretec.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import valvaBex.Lyrics
import valvaBex.note.RegularNote
import valvaBex.note.TripletNote

/** Each dialog reached from the main screen applies its change to the song. */
@RunWith(RobolectricTestRunner::class)
class EditDialogsTest {
    private val s = MainScreen()
    /**
     * Opens the special-note list and picks an item; some items add a note at once, and others
     * leave a further dialog on top.
     */
    private fun special(item: Int) { s.click(R.id.special_note_button); s.pick(item) }
    /**
     * Finds a list inside whichever dialog is currently topmost.
     */
    private fun list(id: Int) = s.dialog().findViewById<RecyclerView>(id)

    @Test
    fun theSpecialNoteListAddsEveryKindOfNote() {
        s.tap(0)
        special(1)
        assertEquals("48>0>[-1]>[0]>0", s.notes().last())
        // Picks in the dialog that item 1 left open, which changes the note just added; the
        // expected list below starts with the changed note.
        s.pick(6)
        special(2); s.press(R.id.forte)
        special(3); s.pick(0)
        special(3); s.pick(1)
        special(4); s.press(R.id.dialog_create_cleff_note_bass)
        special(6); s.press(R.id.triplet_4)
        // substringBefore keeps only the text before the first comma, so a note whose saved form
        // has comma-separated parts is compared by its head alone.
        assertEquals(listOf("128>0>[-1]>[0]>0", "0>0>[-2]>[0]>96", "0>0>[-5]>[1]>0", "0>0>[-6]>[0]>0",
            "0>1>[-10]>[0]>0", "32>0>-7>0>0"), s.notes().map { it.substringBefore(',') })
        // All four of these items must open the measure dialog.
        for (item in listOf(5, 7, 8, 9)) {
            special(item)
            assertTrue(s.top<Any>() is MeasureMetaDialog)
        }
        // Item 0 confirmed with OK adds a second track, whose default clef must be 0.
        special(0); s.ok()
        assertEquals(listOf(2, 0), listOf(s.ddb.tracksSize(), s.ddb.getTrackDefaultCleff(1)))
    }

    @Test
    fun theOctavaDialogClosesOnARotationAndOpensAgain() {
        s.tap(0)
        special(3)
        // recreate() rebuilds the activity as a rotation does; the open octava dialog must not
        // survive it, and the list must still work afterwards.
        s.screen.recreate()
        s.idle()
        assertFalse(s.main.supportFragmentManager.fragments.any { it is AddOctavaNote })
        special(3); s.pick(0)
        assertEquals("0>0>[-5]>[1]>0", s.notes().last())
    }

    @Test
    fun aListDialogWithNoItemsShowsAnEmptyList() {
        // Built directly, outside the main screen's flow; empty item and icon arrays must give an
        // empty list rather than a failure.
        val builder = DialogBuilder(s.main, 1)
        builder.setItems(arrayOf(), intArrayOf(), null)
        builder.create().show()
        assertEquals(0, builder.dialog!!.findViewById<ListView>(R.id.dialog_builder_listview).count)
    }

    @Test
    fun theNoteEditorsChangePitchChordMembersLengthArticulationAndTripletMembers() {
        s.tap(0)
        s.type(0)
        s.slide(R.id.length_slider, 8)
        s.type(2)
        s.frame()
        s.button(R.id.edit_button)
        val note = s.ddb.getNote() as RegularNote
        // Twelve presses of up, reading the name after each press: 2, 3, up to 12, and then 1
        // again, so the name wraps after 12.
        assertEquals((2..12) + 1, (1..12).map { s.press(R.id.up_note); note.name })
        s.press(R.id.down_note)
        // Left moves the editor to another member of the chord before the next up, so the chord
        // member is changed rather than the main pitch.
        s.press(R.id.left_note); s.press(R.id.up_note)
        s.slide(list(R.id.selectNoteLength), 0)
        s.slide(list(R.id.selectNoteArticulation), 3)
        assertEquals("128>0>[12.6]>[1.1]>3", note.save())

        // Adds a triplet at the cursor and opens its editor; clickable_2 selects the member at
        // index 1, as the assertion on notes[1] shows.
        special(6); s.press(R.id.triplet_4)
        s.frame()
        s.button(R.id.edit_button)
        s.press(R.id.dialog_edit_triplet_clickable_2)
        s.press(R.id.up_note)
        assertEquals("16>0>[1]>[4]>0", (s.ddb.getNote() as TripletNote).notes[1].save())
    }

    @Test
    fun theMeasureAndInstrumentDialogsChangeMetasTracksAndLyrics() {
        s.tap(0)
        // Opens the measure dialog for measure 0 from the special-note slider.
        s.slide(R.id.special_note_slider_horiz, 2)
        s.press(R.id.measure_meta_id_time_signature_button)
        s.press(R.id.measure_meta_id_key_signature_button)
        s.press(R.id.measure_meta_id_open_repeat_check_box)
        s.press(R.id.measure_meta_id_close_repeat_check_box)
        s.dialog().findViewById<SeekBar>(R.id.seekBar1).progress = 10
        s.ok()
        val metas = s.ddb.measureMetaData
        // These are the expected values after pressing each of the four buttons once and setting
        // the seek bar to 10.
        assertEquals(listOf(160, 7, 100, true, true), listOf(TimeSignatures.GetTimeSignatureBeatCount(metas.getPreviousTimeChange(0)),
            metas.getPreviousKeyChange(0), metas.getPreviousTempoChange(0), metas.containsOpenRepeat(0), metas.containsCloseRepeat(0)))
        // the key and tempo in effect reach the song's key, which the notes and playback read
        assertEquals(listOf(7, 100), listOf(s.ddb.key.key, s.ddb.key.tempo))

        // Adds two tracks and taps track 2, so the cursor sits on the last track before another
        // track is removed.
        repeat(2) { special(0); s.ok() }
        s.tap(0, track = 2)
        // The clef button of track 1 opens its instrument dialog.
        s.button(R.id.cleff_item, track = 1)
        s.dialog().findViewById<Spinner>(R.id.instrument_spinner).setSelection(40)
        s.dialog().findViewById<Spinner>(R.id.instrument_staff).setSelection(1)
        s.press(R.id.instrument_lyrics)
        s.top<EditLyricDialog>().et.setText("la la")
        // The first OK closes the lyric dialog and the second closes the instrument dialog.
        s.ok()
        s.ok()
        // Track 2's lyrics stay null, so the change reaches only the track whose dialog was used.
        assertEquals(listOf(40, 1, Lyrics.parse("la la"), null), listOf(s.ddb.getTrack(1).instrument.toInt(),
            s.ddb.getTrackDefaultCleff(1), s.ddb.getTrack(1).lyrics, s.ddb.getTrack(2).lyrics))
        s.button(R.id.cleff_item, track = 1)
        // The negative button removes a track, which leaves 2 tracks.
        s.ok(DialogInterface.BUTTON_NEGATIVE)
        // the cursor moves down with its track, and the score is laid out again for two tracks
        assertEquals(listOf(2, 1, 2), listOf(s.ddb.tracksSize(), s.ddb.cursorTrack, s.main.paper.editor.measures[0].trackCount))
    }
}
