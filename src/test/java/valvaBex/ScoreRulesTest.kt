package valvaBex

import android.view.View
import com.google.android.gms.measurement.internal.zzbo
import com.norraNo.beta.sheetMusicView.MainScreen
import com.talretec.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import valvaBex.note.TripletNote

/** Issue 4: the rules the editing jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ScoreRulesTest {
    private val s = MainScreen()

    @Test
    fun measuresSplitByTheTimeSignatureInEffectAndNotesAcrossABarAreDrawnTied() {
        val metas = s.ddb.measureMetaData
        metas.setTimeChange(s.main, 0, zzbo.createTimeSignatureByte(3, 4).toInt())
        metas.setTimeChange(s.main, 1, zzbo.createTimeSignatureByte(2, 4).toInt())
        listOf(RestNote(32), RestNote(32), RegularNote(64, 1, 4), RestNote(32), RestNote(32), TripletNote(0, 64), RestNote(32))
            .forEachIndexed { i, note -> s.ddb.addNote(0, i, note) }
        s.idle()
        val measures = s.main.paper.editor.measures
        assertEquals(listOf(listOf(0, 2, 0), listOf(2, 3, 32), listOf(4, 5, 0), listOf(5, 6, 32)), (0..3).map {
            measures[it].getTrackAtMeasure(0).let { m -> listOf(m.startIndex, m.endIndex, m.startLength) } })
        // drawing the tied halves writes nothing on the staff and leaves the song as it is
        assertEquals(emptyList<String>(), (0..3).flatMap { s.texts(it) })
        assertEquals(7, s.notes().size)
    }

    @Test
    fun theChordLengthAddsKeysToTheRegularNoteAtTheCursorOnly() {
        s.tap(0)
        s.type(0)
        s.slide(R.id.length_slider, 8)
        s.type(2)
        s.type(4)
        s.slide(R.id.length_slider, 0)
        s.slide(R.id.length_slider, 5)
        s.slide(R.id.length_slider, 0)
        s.type(0)
        assertEquals(listOf("32>0>[1.5.8]>[1.1.1]>0", "32>0>[-1]>[0]>0"), s.notes())
    }

    @Test
    fun deletingAtTheStartOfATrackKeepsTheCursorThereAndTypingGoesOn() {
        s.tap(0)
        s.type(0)
        s.type(2)
        s.tap(0, note = 0)
        repeat(2) { s.button(R.id.backspace); s.frame() }
        assertEquals(listOf(0, 0, View.INVISIBLE), listOf(s.notes().size, s.ddb.cursorIndex, s.cell(0).findViewById<View>(R.id.backspace).visibility))
        s.type(4)
        assertEquals(listOf("32>0>[8]>[1]>0"), s.notes())
    }

    @Test
    fun aKeyChangeMovesTheAccidentalsTheNotesAreDrawnWith() {
        s.tap(0)
        s.type(3)
        s.type(4, upper = true)
        // F and F sharp: in C only the second needs a sign, in G only the first
        assertEquals(listOf("♯"), s.texts(0))
        s.slide(R.id.special_note_slider_horiz, 1)
        s.press(R.id.measure_meta_id_key_signature_button)
        assertEquals(listOf("♮"), s.texts(0))
    }
}
