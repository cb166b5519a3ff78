/*
 * Renders one measure of one track in a RecyclerView row, with clef, time and key signatures,
 * repeat markers, a tempo label, and buttons to delete or edit the note at the cursor.
 * setTrackAndMeasureIndex binds the holder and pushes the editor's data into each child view.
 * Until then, measureIndex and track stay -1 and the buttons stay hidden. Observers on the note
 * cursor call updateCursorTrackAndMeasure, which blinks the cursor and shows the buttons only when
 * the cursor lies in this holder's measure and track. The blinking comes from an ObjectAnimator
 * that drives setCursorState by property name.
 */
package com.norraNo.beta.measureListView.trackAdapter

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.talretec.R
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.CleffView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.KeySignatureView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.RepeatMeasureView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.TimeSignatureView
import com.norraNo.dialogs.EditInstrumentDialog
import com.norraNo.dialogs.MeasureMetaDialog
import com.norraNo.dialogs.editNote.openEditNoteDialog
import Analytics.CrashReporter
import valvaBex.DrawingDataBox
import valvaBex.MeasureData
import valvaBex.note.notesDrawer.Editor

class SingleTrackSingleMeasureViewHolder(parent: ViewGroup, val editor: Editor) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(
            parent.context
        )
            .inflate(R.layout.beta_track_view, parent, false)
    ) {
    /**
     * Reading this before setTrackAndMeasureIndex runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisMeasure: MeasureData
    private val measureView: MeasureView = itemView.findViewById(R.id.measure_view)
    private val tempoText: TextView = itemView.findViewById(R.id.track_text)
    private val cleff: CleffView = itemView.findViewById(R.id.cleff_item)
    private val timeSig: TimeSignatureView = itemView.findViewById(R.id.timeSignature)
    private val keySig: KeySignatureView = itemView.findViewById(R.id.key_signature)
    private val repeatOpen: RepeatMeasureView = itemView.findViewById(R.id.repeat_open)
    private val repeatClose: RepeatMeasureView = itemView.findViewById(R.id.repeat_close)
    private val backspace: ImageButton = itemView.findViewById(R.id.backspace)
    private val editNote: ImageButton = itemView.findViewById(R.id.edit_button)
    /**
     * Read from editor.data once, at construction, so the holder keeps using that same object.
     */
    private var ddb:DrawingDataBox = editor.data
    /**
     * -1 means not yet bound; updateCursorTrackAndMeasure checks for it before comparing with the
     * cursor.
     */
    private var measureIndex: Int = -1
    private var track:Int = -1
    init {
        measureView.adapter = editor
        repeatOpen.openRepeat = true
        repeatClose.openRepeat = false
        tempoText.setOnClickListener {
            val bpmDialog = MeasureMetaDialog()
            bpmDialog.setPaper(editor)
            // The cast throws ClassCastException if the view's context is not an
            // AppCompatActivity.
            val frag = tempoText.context as AppCompatActivity
            bpmDialog.show(frag.supportFragmentManager, "")
        }
        cleff.setOnClickListener {
            val cleffDialog = EditInstrumentDialog()
            // The lambda reads track when clicked, so the dialog gets the currently bound track.
            cleffDialog.setPaper(editor, track)
            val frag = tempoText.context as AppCompatActivity
            cleffDialog.show(frag.supportFragmentManager, "")
        }
        repeatOpen.openRepeat = true
        repeatClose.openRepeat = false
        backspace.setOnClickListener {
            // Deletes at the cursor's position rather than this holder's, which matches because
            // the button is only visible when the cursor is in this holder.
            ddb.removeNote(
                ddb.cursorTrack,
                ddb.cursorIndex
            )
        }
        editNote.setOnClickListener {
            if (ddb.note_cursor.found) {
                val frag = (editNote.context as AppCompatActivity).supportFragmentManager
                openEditNoteDialog(ddb.getNote(), ddb, frag)
            } else {
                val stringArray = arrayOf(
                    "vh track:${track}",
                    "vh measure:$measureIndex",
                    "cursor track:${ddb.note_cursor.trackIndex}",
                    "cursor measure:${ddb.note_cursor.measureIndex}",
                    "cursor index:${ddb.note_cursor.noteIndex}"
                )
                // If reporter is null, nothing is sent; otherwise the report carries both the
                // holder's and the cursor's positions.
                CrashReporter.reporter?.sendDefaultErrorReport("edit note clicked on empty cursor", *stringArray)
            }
        }

        //when song cursor moves, show/hide the cursor if its in this view holder, and the backspace
        val cursorObserver = Observer<Any> { _ ->
            updateCursorTrackAndMeasure(
                ddb.note_cursor.track.value!!,
                ddb.note_cursor.measureIndex
            )
        }
        // Both observers share one callback and live as long as the parent's LifecycleOwner, not
        // the holder; the track value must be non-null or the !! throws.
        ddb.note_cursor.track.observe(parent.context as LifecycleOwner, cursorObserver)
        ddb.note_cursor.measure.observe(parent.context as LifecycleOwner, cursorObserver)
    }

    /**
     * Called only by the animator, which finds it through the property name "cursorState".
     */
    @Suppress("unused")
    @Keep
    fun setCursorState(state:Int) {
        // Redraws only when the state flips, not on every animation frame.
        val shouldDraw =  state == 1
        if(shouldDraw != measureView.nc.shouldDrawCursor) measureView.invalidate()
        measureView.nc.shouldDrawCursor = shouldDraw
    }

    private val animator by lazy {
        // The state is 1 for the middle keyframes and 0 at both ends, so each one-second loop
        // shows the cursor for most of the cycle and hides it near the ends. The animator is
        // created on first use.
        ObjectAnimator.ofInt(this, "cursorState", 0,1,1,1,1,0).setDuration(1000).apply { repeatCount = ObjectAnimator.INFINITE }
    }

    fun setTrackAndMeasureIndex(track:Int, measureIndex: Int, data: MeasureData) {
        this.measureIndex = measureIndex
        this.track = track
        // The measure is looked up in editor.measures by index.
        thisMeasure = editor.measures.measures[measureIndex]

        // Runs before setValues, so cursor visibility reflects the new binding immediately.
        updateCursorTrackAndMeasure( ddb.note_cursor.track.value!!, ddb.note_cursor.measureIndex)
        measureView.setValues(
            editor,
            track,
            this.measureIndex,
            thisMeasure
        )

        editor.measures.get(this.measureIndex).getTrackAtMeasure(track)

        //cleff, time, key signature
        cleff.setData(editor, this.measureIndex, track)
        timeSig.setData(editor, this.measureIndex, track)
        keySig.setData(editor, this.measureIndex, track)
        repeatOpen.setData(editor, this.measureIndex, track)
        repeatClose.setData(editor, this.measureIndex, track)

        //tempo is shown only on the first track of a measure with a tempo change
        if (ddb.measureMetaData.containsTempoChange(this.measureIndex) == 0 || track != 0) {
            tempoText.text = ""
        } else {
            val bpm = ddb.measureMetaData.getPreviousTempoChange(this.measureIndex)
            // For example, if the tempo string reads "Tempo" and bpm is 120, the label shows
            // "Tempo=120".
            val str = tempoText.context.getString(R.string.tempo) + "=$bpm"
            tempoText.text = str
        }
    }

    //when cursor note position changes, hide or show backspace for this view holder
    fun updateCursorTrackAndMeasure(cursorTrack:Int, cursorMeasure:Int) {
        if (measureIndex != -1 && this.track != -1) {
            // end() jumps to the last keyframe, 0, which turns the cursor drawing off.
            if (cursorMeasure == measureIndex && cursorTrack == track) animator.start()
            else animator.end()
            // A cursor index equal to the note count marks the position after the last note, where
            // there is nothing to delete or edit; with 3 notes, an index of 3 hides both buttons.
            if (cursorMeasure == measureIndex && cursorTrack == track && ddb.note_cursor.noteIndex < ddb.trackNotesSize(cursorTrack)) {
                backspace.visibility = View.VISIBLE
                editNote.visibility = View.VISIBLE
            } else {
                backspace.visibility = View.INVISIBLE
                editNote.visibility = View.INVISIBLE
            }
        } else {
            backspace.visibility = View.INVISIBLE
            editNote.visibility = View.INVISIBLE
        }
    }
}
