/*
 * Builds a dialog for editing one regular note: a preview that holds the note, up and down buttons
 * that change its pitch, left and right arrows that choose the root or a chord member, and lists
 * for length and articulation. Each control changes note directly and then invalidates the preview
 * so it redraws. chordIndex is shared between the two button pairs: nextNote moves it, and
 * editNote reads it to decide what it steps. The clef is read lazily from paper, so paper must be
 * set before the view is built.
 */
package com.norraNo.dialogs.editNote

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageButton
import com.talretec.R
import com.norraNo.beta.measureListView.trackAdapter.MeasureView
import com.norraNo.horizontalListView.NoteArticulationListView
import com.norraNo.horizontalListView.NoteLengthListView
import valvaBex.note.RegularNote

class EditRegularNote : EditNoteDialogBase<RegularNote>(0, 5) {

    /**
     * Read once, on first use, from paper's cursor track and index; later cursor moves don't
     * change it, and it throws if paper is null at that point.
     */
    val cleff by lazy { paper!!.getTrackCleffAt(paper!!.cursorTrack, paper!!.cursorIndex) }

    override val rootView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_note_beta, null).also { dialogView ->

            //noteDisplay
            val noteDisplay = dialogView.findViewById<MeasureView>(R.id.single_note)
            // The preview is reset to an empty song first, then its first track takes the clef and
            // the edited note, so later edits show up on invalidate.
            noteDisplay.setEmptyValues()
            noteDisplay.data.tracks[0].also { track ->
                track.defaultCleff = cleff
                track.notes.add(note)
            }

            //changeNoteKey
            val up = dialogView.findViewById<Button>(R.id.up_note)
            up.setOnClickListener { editNote(true); noteDisplay.invalidate() }
            val down = dialogView.findViewById<Button>(R.id.down_note)
            down.setOnClickListener { editNote(false); noteDisplay.invalidate() }

            //changeChordNote
            if (note.chord == null) {
                dialogView.findViewById<AppCompatImageButton>(R.id.left_note).visibility = View.GONE
                dialogView.findViewById<AppCompatImageButton>(R.id.right_note).visibility = View.GONE
            } else {
                dialogView.findViewById<AppCompatImageButton>(R.id.left_note).setOnClickListener { nextNote(true); noteDisplay.invalidate() }
                dialogView.findViewById<AppCompatImageButton>(R.id.right_note).setOnClickListener { nextNote(false); noteDisplay.invalidate() }
            }

            //changeNoteLength
            dialogView.findViewById<NoteLengthListView>(R.id.selectNoteLength).apply {
                // A null selection keeps the current length.
                notLengthClicked = {
                    note.length = it ?: note.length
                    this@EditRegularNote.noteDisplay.invalidate()
                }
                setNoteLength(note.length)
            }

            //changeArticulation
            dialogView.findViewById<NoteArticulationListView>(R.id.selectNoteArticulation).apply {
                articulationClicked = {
                    note.articulation = it
                    this@EditRegularNote.noteDisplay.invalidate()
                }
                setArticulation(note.articulation)
            }
        }
    }

    private val noteDisplay by lazy { rootView.findViewById<MeasureView>(R.id.single_note) }
    private val up by lazy { rootView.findViewById<Button>(R.id.up_note) }
    private val down by lazy { rootView.findViewById<Button>(R.id.down_note) }
    private val left by lazy { rootView.findViewById<AppCompatImageButton>(R.id.left_note) }
    private val right by lazy { rootView.findViewById<AppCompatImageButton>(R.id.right_note) }

    override val titleRes = R.string.edit_regular_note_length_title

    override val listItems: Iterable<DialogListItem>?
        get() = null

    /**
     * 0 edits the name and octave of note. Values above 0 edit note.chord[chordIndex - 1].
     */
    var chordIndex = 0

    private fun editNote(up: Boolean) {
        if (chordIndex > 0) {
            // chordIndex 1 maps to the first chord entry; index 0 of the entry is stepped as the
            // name and index 1 as the octave, the same way the root is handled below.
            val chordNote = note.chord[chordIndex - 1]
            chordNote[0] += if (up) 1 else -1
            // Names run 1 to 12, so stepping past either end moves to the next octave.
            when {
                chordNote[0] < 1 -> {
                    chordNote[0] += 12
                    chordNote[1]--
                }
                chordNote[0] > 12 -> {
                    chordNote[0] -= 12
                    chordNote[1]++
                }
            }
            // When the clef value is 0 the pitch is kept between name 6 octave 3 and name 6 octave
            // 6 and wraps around: stepping down from 6/3 gives 5/3, which jumps to 6/6, and
            // stepping up from 6/6 gives 7/6, which jumps to 6/3.
            if (cleff == 0) {
                if (chordNote[1] < 3 || (chordNote[1] == 3 && chordNote[0] < 6)) {
                    chordNote[0] = 6
                    chordNote[1] = 6
                } else if (chordNote[1] > 6 || (chordNote[1] == 6 && chordNote[0] > 6)) {
                    chordNote[0] = 6
                    chordNote[1] = 3
                }
            }
        } else {
            // Same stepping and wrap as for a chord entry, applied to the root: name 12 octave 4
            // stepped up becomes 13, then name 1 octave 5.
            note.name += if (up) 1 else -1
            when {
                note.name < 1 -> {
                    note.name += 12
                    note.octave--
                }
                note.name > 12 -> {
                    note.name -= 12
                    note.octave++
                }
            }
            if (cleff == 0) {
                if (note.octave < 3 || (note.octave == 3 && note.name < 6)) {
                    note.name = 6
                    note.octave = 6
                } else if (note.octave > 6 || (note.octave == 6 && note.name > 6)) {
                    note.name = 6
                    note.octave = 3
                }
            }
        }
    }

    private fun nextNote(left: Boolean) {
        // Wraps in both directions over the root and the chord.size members. With size 2, left
        // from 2 goes to 0 and right from 0 goes to 2.
        chordIndex += if (left) 1 else -1
        if (chordIndex > note.chord.size)
            chordIndex = 0
        else if (chordIndex < 0)
            chordIndex = note.chord.size
    }

    /**
     * Nothing to do on a button press, since every control has already written its change to note.
     */
    override fun onClick(di: DialogInterface, whichButton: Int) {}

}
