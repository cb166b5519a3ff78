/*
 * Drives the main screen through MainScreen the way a user does and checks the saved strings of
 * track 0's notes. Most tests first tap measure 0 so the cursor is in it. They then use the piano,
 * the length, articulation and special-note sliders, the octava buttons, and the backspace and
 * edit buttons of a cell. Each test instance builds a fresh MainScreen, so no test sees another's
 * notes.
 */
package com.norraNo.beta.sheetMusicView

import android.view.MotionEvent.*
import com.norraNo.dialogs.MeasureMetaDialog
import com.norraNo.dialogs.createNote.CreateCleffNote
import com.norraNo.dialogs.createNote.CreateTriplet
import com.norraNo.dialogs.editNote.EditDynamicNote
import com.norraNo.dialogs.editNote.EditRegularNote
import com.norraNo.dialogs.editNote.EditRestNote
import com.talretec.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The piano, the sliders, the octava buttons, the cursor and the cell buttons. */
@RunWith(RobolectricTestRunner::class)
class ScoreEditingTest {
    private val s = MainScreen()
    /**
     * Pointer index 1 shifted into the action's index bits, so ACTION_POINTER_DOWN or second means
     * the second finger went down.
     */
    private val second = 1 shl ACTION_POINTER_INDEX_SHIFT

    @Test
    fun thePianoTypesNotesChordsAndGraceNotesAndEachKeySoundsUntilLetGo() {
        s.tap(0)
        val piano = s.main.keyBoard
        // The first finger holds key 0 while the second presses key 2; the fingers are lifted in
        // reverse order, so both keys are held together and typed as one chord.
        s.touch(piano, ACTION_DOWN, s.key(0))
        s.touch(piano, ACTION_POINTER_DOWN or second, s.key(0), s.key(2))
        s.touch(piano, ACTION_POINTER_UP or second, s.key(0), s.key(2))
        s.touch(piano, ACTION_UP, s.key(0))
        // the first track is in bass clef: C and E are kept (and sound) two octaves below the keys
        assertEquals(listOf(12, 16), piano.aw!!.keyEvents.map { it.noteNumber })
        // No key event may end its sound before its recorded length has passed; each key sounds
        // until it is let go.
        assertTrue(piano.aw!!.keyEvents.all { it.noteDuration <= it.soundPosition })
        // With the length set from slider item 9, key 4 is typed as a second, separate note.
        s.slide(R.id.length_slider, 9)
        s.type(4)
        assertEquals(listOf("32>0>[1.5]>[1.1]>0", "0>8>[-9]>[1]>0"), s.notes())
    }

    @Test
    fun theSlidersPickTheLengthRestsArticulationAndSpecialNotes() {
        s.tap(0)
        s.slide(R.id.length_slider, 6)
        s.slide(R.id.articulation_slider, 1)
        s.type(0)
        // These two length-slider taps add the second entry without any key press.
        s.slide(R.id.length_slider, 0)
        s.slide(R.id.length_slider, 5)
        assertEquals(listOf("16>0>[1]>[1]>1", "32>0>[-1]>[0]>0"), s.notes())
        // Each special-note slider item must leave its dialog as the topmost fragment.
        for ((item, dialog) in listOf(0 to EditDynamicNote::class, 1 to MeasureMetaDialog::class,
                4 to CreateCleffNote::class, 5 to CreateTriplet::class)) {
            s.slide(R.id.special_note_slider_horiz, item)
            assertEquals(dialog, s.top<Any>()::class)
        }
        // The dynamic item has already put its note in the track while its dialog is still open.
        assertEquals("0>0>[-2]>[0]>80", s.notes().last())
    }

    @Test
    fun theOctavaButtonsOpenAMarkAndCloseTheOpenOne() {
        s.tap(0)
        // Plus, a key, plus, minus, minus: the expected list shows the marks each button places
        // around the typed note.
        s.click(R.id.octava_button_plus)
        s.type(0)
        s.click(R.id.octava_button_plus)
        s.click(R.id.octava_button_minus)
        s.click(R.id.octava_button_minus)
        assertEquals(listOf("0>0>[-5]>[1]>0", "32>0>[1]>[1]>0", "0>0>[-6]>[1]>0", "0>0>[-5]>[0]>0", "0>0>[-6]>[0]>0"),
            s.notes())
    }

    @Test
    fun aTapPutsTheCursorOnANoteAndItsCellDeletesOrEditsIt() {
        s.tap(0)
        s.type(0)
        s.slide(R.id.length_slider, 0)
        s.slide(R.id.length_slider, 5)
        s.slide(R.id.length_slider, 0)
        s.type(4)
        // Taps the second drawn note, so the cursor index moves to 1.
        s.tap(0, note = 1)
        assertEquals(1, s.ddb.cursorIndex)
        s.button(R.id.edit_button)
        // assertSame: the editor gets the note object held in the track, not a copy, so its edits
        // change the song in place.
        assertSame(s.ddb.getTrack(0).notes[1], s.top<EditRestNote>().note)
        s.button(R.id.backspace)
        // A frame after the deletion lays the cells out again before the notes are read and the
        // edit button is pressed.
        s.frame()
        assertEquals(listOf("32>0>[1]>[1]>0", "32>0>[8]>[1]>0"), s.notes())
        s.button(R.id.edit_button)
        assertSame(s.ddb.getTrack(0).notes[0], s.top<EditRegularNote>().note)
    }
}
