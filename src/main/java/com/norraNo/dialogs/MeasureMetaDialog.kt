/*
 * Builds a dialog for editing one measure's repeats, time signature, key signature and tempo. A
 * caller first calls setPaper, which stores the Editor, its DrawingDataBox, the measure index and
 * the cursor's track index. onCreateDialog then passes these to the four preview views and wires
 * up the controls. Repeat, time and key edits are written to measureMetaData at once on each click
 * and their preview is redrawn. The tempo is stored only when OK is pressed, and a measure-edited
 * broadcast follows.
 */
package com.norraNo.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.talretec.R
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.KeySignatureView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.RepeatMeasureView
import com.norraNo.beta.measureListView.trackAdapter.measureMetaViews.TimeSignatureView

import valvaBex.TimeSignatures

import gartaBex.GartaBex

import valvaBex.DrawingDataBox
import valvaBex.MusicEditsBroadcastReciever
import valvaBex.note.notesDrawer.Editor
import valvaBex.repeatsTimeTempoAndKeyChanges.MeasureMetas

class MeasureMetaDialog : DialogFragment() {
    @JvmField
    var paper: Editor? = null
    var ddb: DrawingDataBox? = null
    var measureIndex = 0
    var trackIndex = 0
    /**
     * Inflated on first access and needs an attached activity, so this and the views below must
     * not be touched before onCreateDialog; each view field is looked up once from this root.
     */
    val rootView: View by lazy { requireActivity().layoutInflater.inflate(R.layout.dialog_edit_measure_meta, null) }
    val openRepeat: RepeatMeasureView by lazy { rootView.findViewById(R.id.measure_meta_id_open_repeat) }
    val timeSignature: TimeSignatureView by lazy { rootView.findViewById(R.id.measure_meta_id_time_signature) }
    val keySignature: KeySignatureView by lazy { rootView.findViewById(R.id.measure_meta_id_key_signature) }
    val closeRepeat: RepeatMeasureView by lazy { rootView.findViewById(R.id.measure_meta_id_close_repeat) }
    val tt: TextView by lazy { rootView.findViewById(R.id.tempo_chooser) }
    val tempoSeekbar: SeekBar by lazy { rootView.findViewById(R.id.seekBar1) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        GartaBex.openedMeasureMeta = true
        val builder: DialogBuilder = DialogBuilder(requireActivity(), 2)
        builder.title = requireContext().getString(R.string.measure) + ":" + (measureIndex + 1)

        openRepeat.setData(paper!!, measureIndex, trackIndex)
        timeSignature.setData(paper!!, measureIndex, trackIndex)
        keySignature.setData(paper!!, measureIndex, trackIndex)
        closeRepeat.setData(paper!!, measureIndex, trackIndex)

        // The tempo in effect at this measure, which may come from an earlier measure; it starts
        // both the label and the seek bar.
        val tempo: Int = ddb!!.measureMetaData.getPreviousTempoChange(measureIndex)
        tt.text = tempo.toString()
        // each seek bar step is 5 BPM, starting at 50
        tempoSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tt.text = (50 + progress * 5).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Inverse of the listener's mapping, e.g. 120 BPM gives (120 - 50) / 5 = 14, and 50 + 14 *
        // 5 shows 120 again. Setting progress here fires the listener, which rewrites the label.
        tempoSeekbar.progress = (tempo - 50) / 5

        // cycles to the next time signature; upper nibble is the top number, lower nibble the bottom one
        rootView.findViewById<View>(R.id.measure_meta_id_time_signature_button).setOnClickListener {
            var top = (ddb!!.measureMetaData.getPreviousTimeChange(measureIndex).toInt() and 0xF0) shr 4
            var bottom = ddb!!.measureMetaData.getPreviousTimeChange(measureIndex).toInt() and 0x0F

            // Tops 2 to 6 step up by one. At 7 the top wraps to 2 and the bottom moves 2 to 4, 4
            // to 8, 8 to 2 or 0 to 2, so 7/4 becomes 2/8. A top of 0 becomes 2. Any other top or
            // bottom value is left as it is.
            when (top) {
                2, 3, 4, 5, 6 -> top++
                7 -> {
                    when (bottom) {
                        2, 0 -> bottom += 2
                        4 -> bottom += 4
                        8 -> bottom = 2
                    }
                    top = 2
                }
                0 -> top += 2
            }
            ddb!!.measureMetaData.setTimeChange(context, measureIndex, TimeSignatures.createTimeSignatureByte(top, bottom).toInt())
            timeSignature.invalidate()
        }

        rootView.findViewById<View>(R.id.measure_meta_id_key_signature_button).setOnClickListener {
            // Gives this measure the key in effect before it plus one; the value is not wrapped
            // here.
            ddb!!.measureMetaData.setKeyChange(context, measureIndex, ddb!!.measureMetaData.getPreviousKeyChange(measureIndex) + 1)
            keySignature.invalidate()
        }

        val cbOpenRepeat = rootView.findViewById<CheckBox>(R.id.measure_meta_id_open_repeat_check_box).apply {
            setOnClickListener { _ ->
                ddb!!.measureMetaData.setOpenRepeat(context, measureIndex, !ddb!!.measureMetaData.containsOpenRepeat(measureIndex))
                openRepeat.invalidate()
            }
            // Set after the listener is attached; a programmatic isChecked does not fire a click
            // listener, so nothing is written on open.
            isChecked = ddb!!.measureMetaData.containsOpenRepeat(measureIndex)
        }

        val cbCloseRepeat = rootView.findViewById<CheckBox>(R.id.measure_meta_id_close_repeat_check_box).apply {
            setOnClickListener { _ ->
                ddb!!.measureMetaData.setCloseRepeat(context, measureIndex, !ddb!!.measureMetaData.containsCloseRepeat(measureIndex))
                closeRepeat.invalidate()
            }
            isChecked = ddb!!.measureMetaData.containsCloseRepeat(measureIndex)
        }
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            val newBPM = tt.text.toString().toInt()
            val measureMetas = ddb!!.measureMetaData
            // Skipped only when the tempo is 0 on the first measure; otherwise a MeasureMetas
            // entry is created if this measure has none.
            if (newBPM != 0 || measureIndex != 0) {
                var metaData = measureMetas.getMeta(measureIndex)
                if (metaData == null) {
                    metaData = MeasureMetas(measureIndex)
                    measureMetas.add(metaData)
                }
                metaData.tempoChange = newBPM
                MusicEditsBroadcastReciever.sendMeasureEditedBroadcast(requireContext(), measureIndex)
            }
        }
        builder.v = rootView
        return builder.create()
    }

    override fun onPause() {
        super.onPause()
        // The dialog does not survive the host pausing; it is dismissed rather than restored.
        dismiss()
    }

    fun setPaper(papa: Editor, measureIndex: Int) {
        paper = papa
        ddb = papa.data
        this.measureIndex = measureIndex
        // The track comes from the note cursor, not from a parameter.
        trackIndex = ddb!!.note_cursor.trackIndex
    }

    fun setPaper(papa: Editor) {
        val data = papa.data
        // Uses the cursor's current measure as the one to edit.
        setPaper(papa, data!!.note_cursor.measureIndex)
    }
}
