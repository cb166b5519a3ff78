/*
 * Tests of score editing, layout and drawing through s, a MainScreen made anew for each test
 * because JUnit creates one instance of the class per test. Songs are built either by adding notes
 * to s.ddb directly or by input through s. Results are read back as s.notes() strings, as note
 * ranges from the editor's measures, or as draw calls. drawn records only the calls a view makes
 * with the ddb.barline paint, and view scrolls a measure's cell into place and lays it out first.
 * In these songs 32 is a quarter, as the measure tests show.
 */
package valvaBex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norraNo.beta.sheetMusicView.MainScreen
import com.talretec.R
import com.talretec.preview_song.MusicXmlReader
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import valvaBex.note.TripletNote

/** The rules the editing jobs rest on, and the drawing and the measures' key rules. */
@RunWith(RobolectricTestRunner::class)
class ScoreRulesTest {
    private val s = MainScreen()

    @Test
    fun measuresSplitByTheTimeSignatureInEffectAndNotesAcrossABarAreDrawnTied() {
        val metas = s.ddb.measureMetaData
        // Measure 0 is 3/4, a length of 96, and measure 1 and those after it are 2/4, a length of
        // 64.
        metas.setTimeChange(s.main, 0, TimeSignatures.createTimeSignatureByte(3, 4).toInt())
        metas.setTimeChange(s.main, 1, TimeSignatures.createTimeSignatureByte(2, 4).toInt())
        // Two quarter rests and a half note overrun measure 0's 96 by 32, which spills into
        // measure 1. Later the 64-long triplet crosses from measure 2 into measure 3 the same way.
        listOf(RestNote(32), RestNote(32), RegularNote(64, 1, 4), RestNote(32), RestNote(32), TripletNote(0, 64), RestNote(32))
            .forEachIndexed { i, note -> s.ddb.addNote(0, i, note) }
        s.idle()
        val measures = s.main.paper.editor.measures
        // Each triple is the first note's index, the last note's index, and startLength, the part
        // of the first note already used by the measure before. Measure 1 starts on note 2 with 32
        // of its 64 used, and measure 3 starts on the triplet, note 5, likewise.
        assertEquals(listOf(listOf(0, 2, 0), listOf(2, 3, 32), listOf(4, 5, 0), listOf(5, 6, 32)), (0..3).map {
            measures[it].getTrackAtMeasure(0).let { m -> listOf(m.startIndex, m.endIndex, m.startLength) } })
        // drawing the tied halves writes nothing on the staff and leaves the song as it is
        assertEquals(emptyList<String>(), (0..3).flatMap { s.texts(it) })
        // Splitting notes across bars for drawing adds no notes, so the song still holds seven.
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

    /** a view of a measure's cell, scrolled into view and laid out */
    private fun view(measure: Int, id: Int = R.id.measure_view): View {
        (s.main.paper as RecyclerView).scrollToPosition(measure * s.ddb.tracksSize())
        // A frame after the scroll lays out the cell before it is looked up. The position is the
        // measure times the number of tracks, so measure 2 of a two-track song is position 4.
        s.frame()
        return s.cell(measure).findViewById(id)
    }

    /** what a view draws in the bar-line paint: "line" x1 y1 x2 y2, "dot" x y radius, "path" bounds */
    private fun drawn(v: View) = ArrayList<Pair<String, List<Float>>>().also { out ->
        v.draw(object : Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)) {
            // Paints are matched by identity, so only ddb.barline's own object counts. No override
            // calls super, so nothing reaches the bitmap.
            override fun drawLine(x1: Float, y1: Float, x2: Float, y2: Float, p: Paint) { if (p === s.ddb.barline) out += "line" to listOf(x1, y1, x2, y2) }
            override fun drawCircle(x: Float, y: Float, r: Float, p: Paint) { if (p === s.ddb.barline) out += "dot" to listOf(x, y, r) }
            override fun drawPath(path: Path, p: Paint) {
                // A path is kept by its exact bounds, in the order left, top, right, bottom.
                if (p === s.ddb.barline) out += "path" to RectF().also { path.computeBounds(it, true) }.run { listOf(left, top, right, bottom) }
            }
        })
    }
    /**
     * Keeps the numbers of one kind and drops the tag.
     */
    private fun List<Pair<String, List<Float>>>.of(kind: String) = filter { it.first == kind }.map { it.second }

    @Test
    fun aStaffOfferedLessRoomThanItsNotesNeedKeepsTheirWidth() {
        val staff = view(0)
        val width = staff.measuredWidth
        // The view is offered exactly half its measured width, and the assert shows it still asks
        // for its full width.
        staff.measure(View.MeasureSpec.makeMeasureSpec(width / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        assertEquals(width, staff.measuredWidth)
    }

    @Test
    fun aTieIntoAMeasureWithOnlyATimeChangeEndsAtItsFirstNote() {
        // Measure 0 keeps its starting time, so the half note at index 3 begins on the fourth
        // quarter and crosses into measure 1.
        s.ddb.measureMetaData.setTimeChange(s.main, 1, TimeSignatures.createTimeSignatureByte(2, 4).toInt())
        listOf(RestNote(32), RestNote(32), RestNote(32), RegularNote(64, 1, 4)).forEachIndexed { i, note -> s.ddb.addNote(0, i, note) }
        // The tie is a barline-paint path, and its right edge must lie measuredFields[2] beyond
        // the time view's width.
        val time = view(1, R.id.timeSignature)
        // no key change at measure 1, so no key view stands between the time signature and the notes
        assertTrue(drawn(time).of("path").any { it[2] == (time.width + s.ddb.measuredFields[2]).toFloat() })
    }

    @Test
    fun beamsFlagsAndDotsSitOnTheirNotes() {
        // Measure 0 holds 16+16+16+16+64. Measure 1 holds a 56 (32+16+8, double-dotted) with 8 and
        // 64, and measure 2 a 120 (64+32+16+8, triple-dotted) with 8. Measure 3 holds a three-key
        // chord of 16 followed by 16, 32 and 64. Each measure sums to 128.
        listOf(RegularNote(16, 8, 4).apply { addChord(1, 5); addChord(5, 4) }, RestNote(16), RegularNote(16, 1, 1), RegularNote(16, 1, 1),
            RestNote(64), RegularNote(56, 1, 1), RestNote(8), RestNote(64), RegularNote(120, 1, 1), RestNote(8),
            RegularNote(16, 1, 1).apply { addChord(5, 1); addChord(3, 1) }, RestNote(16), RestNote(32), RestNote(64))
            .forEachIndexed { i, note -> s.ddb.addNote(0, i, note) }
        // The first two lines drawn in measures 0 and 3 are compared as flag and stem. Dots are
        // counted only among circles of radius 1.5 × measuredFields[9], one per distinct x.
        val lines = drawn(view(0)).of("line")
        // a chord's flag starts where its stem, drawn next, ends: below its lowest note E, or above its highest note E
        for (chord in listOf(lines, drawn(view(3)).of("line"))) assertEquals(chord[1][3], chord[0][1])
        // the beam of the two eighths ends on the second one's stem
        val beam = lines.single { it[0] != it[2] }
        // Some vertical line ends exactly at the beam's end point.
        assertTrue(lines.any { it[0] == it[2] && it[2] == beam[2] && it[3] == beam[3] })
        // a double-dotted note shows two dots, a triple-dotted one three
        assertEquals(listOf(2, 3), (1..2).map { m -> drawn(view(m)).of("dot").filter { it[2] == 1.5f * s.ddb.measuredFields[9] }.map { it[0] }.distinct().size })
    }

    @Test
    fun deletingTheTrackTheCursorIsOnAsksForATapBeforeTheNextNote() {
        s.tap(0)
        s.type(0)
        s.type(2)
        // A second track with program 0, where the cursor is placed next.
        s.ddb.addTrack(0.toByte())
        s.tap(0, track = 1)
        val notes = s.notes()
        // as the instrument dialog's delete does
        s.ddb.deleteTrack(1)
        // Typing after the deletion changes nothing, as the equal note lists show.
        s.type(4)
        assertEquals(notes, s.notes())
    }

    @Test
    fun theKeyInEffectIsTheLatestChangeBeforeAMeasureAndEachChangeNamesItsMeasure() {
        val edited = ArrayList<Int>()
        // Only onMeasureEdited records anything; the other callbacks are left empty.
        object : MusicEditsBroadcastReciever(s.main) {
            override fun onMeasureEdited(measureIndex: Int) { edited += measureIndex }
            override fun onNoteAddedAction(track: Int, note: Int) {}
            override fun onNoteEditedAction(track: Int, note: Int) {}
            override fun onNoteDeletedAction(track: Int, note: Int) {}
            override fun onTrackAddedAction(track: Int, note: Int) {}
            override fun onTrackDeletedAction(track: Int, note: Int) {}
        }
        val metas = s.ddb.measureMetaData
        metas.setKeyChange(s.main, 3, 8)
        metas.setKeyChange(s.main, 1, 7)
        // Measure 0 has no change at or before it and gets 6. A change counts from its own measure
        // onward, so measures 1 and 2 get 7 and measures 3 and 4 get 8.
        assertEquals(listOf(6, 7, 7, 8, 8), (0..4).map { metas.getPreviousKeyChange(it) })
        // -1 removes the change at measure 3
        metas.setKeyChange(s.main, 3, -1)
        // With the change at measure 3 removed, containsKeyChange gives -1 and measure 4 falls
        // back to measure 1's 7.
        assertEquals(listOf(-1, 7), listOf(metas.containsKeyChange(3), metas.getPreviousKeyChange(4)))
        s.idle()
        // One report per setKeyChange call, in call order, read after s.idle().
        assertEquals(listOf(3, 1, 3), edited)
    }

    @Test
    fun aMusicXmlTripletOfALongNoteAndAShortRestKeepsItsTwoMemberType() {
        // At 3 divisions per quarter, the note's 2 and the rest's 1 fill one quarter. Both are
        // marked time-modified, and the tuplet stops on the rest.
        MusicXmlReader(s.ddb).read(("<score-partwise><part-list><score-part id=\"P1\"/></part-list><part id=\"P1\"><measure>" +
            "<attributes><divisions>3</divisions></attributes>" +
            "<note><pitch><step>C</step><octave>4</octave></pitch><duration>2</duration><time-modification/></note>" +
            "<note><rest/><duration>1</duration><time-modification/><notations><tuplet type=\"stop\"/></notations></note>" +
            "</measure></part></score-partwise>").byteInputStream())
        // Only the first note's string, up to its first comma, is compared.
        assertEquals("32>0>-7>0>9", s.notes()[0].substringBefore(','))
    }
}
