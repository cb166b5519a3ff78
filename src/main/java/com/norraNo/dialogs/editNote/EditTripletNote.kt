/*
 * Shows a triplet's inner notes as up to three small previews, each under a clickable area;
 * tapping one opens the note editor for that inner note through openEditNoteDialog and closes this
 * dialog. note and parentPaper must be assigned before the dialog is created, since onCreateDialog
 * and the lazy clef read them. The dialog also closes itself whenever it is paused.
 */
package com.norraNo.dialogs.editNote

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.talretec.R
import com.norraNo.beta.measureListView.trackAdapter.MeasureView
import com.norraNo.dialogs.DialogBuilder
import valvaBex.DrawingDataBox
import valvaBex.note.TripletNote

class EditTripletNote : DialogFragment() {

    lateinit var note: TripletNote
    lateinit var parentPaper: DrawingDataBox

    /**
     * Read once from parentPaper's cursor and then reused for all three previews.
     */
    private val cleff by lazy { parentPaper.getTrackCleffAt(parentPaper.cursorTrack, parentPaper.cursorIndex) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = layoutInflater
        val root = inflater.inflate(R.layout.dialog_edit_triplet_note, null)

        root.findViewById<MeasureView>(R.id.dialog_edit_triplet_note_1).also { measure ->
            val click = root.findViewById<View>(R.id.dialog_edit_triplet_clickable_1)
            setNote(0, measure, click)
        }

        root.findViewById<MeasureView>(R.id.dialog_edit_triplet_note_2).also { measure ->
            val click = root.findViewById<View>(R.id.dialog_edit_triplet_clickable_2)
            setNote(1, measure, click)
        }


        root.findViewById<MeasureView>(R.id.dialog_edit_triplet_note_3).also { measure ->
            val click = root.findViewById<View>(R.id.dialog_edit_triplet_clickable_3)
            setNote(2, measure, click)
        }

        return DialogBuilder(requireActivity(), 7).let { builder ->
            builder.title = requireActivity().getString(R.string.dialog_edit_triplet_note_message)
            builder.v = root
            builder.create()
        }
    }

    override fun onPause() {
        super.onPause()
        dismiss()
    }

    fun setNote(index: Int, measure: MeasureView, click: View) {
        // Slots past the end of note.notes have their clickable area hidden, so a triplet with two
        // notes leaves the third slot inert.
        if (index < note.notes.size) {
            // The preview gets its own empty song first, as EditRegularNote's does.
            measure.setEmptyValues()
            // Appends the inner note at the end of the preview's first track.
            measure.data.addNote(0, measure.data.trackNotesSize(0), note.notes[index])
            measure.data.setTrackDefaultCleff(0, cleff)
            click.setOnClickListener {
                val note = note.notes[index]
                openEditNoteDialog(note, parentPaper, parentFragmentManager)
                dismiss()
            }
        } else {
            click.visibility = View.GONE
        }
    }

}
