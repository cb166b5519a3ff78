/*
 * A dialog fragment that edits one track of an Editor's data, or adds a new track, through an
 * instrument spinner and a clef spinner, with buttons that open the lyrics dialog and the sound
 * font picker. setPaper must run before the dialog is shown, because onCreateDialog reads paper.
 * An index equal to the track count means a new track: no spinner is preselected, OK adds the
 * track and Delete does nothing. The fragment dismisses itself whenever it pauses.
 */
package com.norraNo.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.talretec.R
import com.norraNo.dialogs.editInstrumentDialog.EditLyricDialog
import com.norraNo.dialogs.editInstrumentDialog.NoteAdapter
import com.norraNo.dialogs.editInstrumentDialog.PickSoundFontDialog
import jaldaTia.ModuleLoader
import valvaBex.Track
import valvaBex.note.notesDrawer.Editor

class EditInstrumentDialog : DialogFragment() {
    lateinit var paper: Editor
    lateinit var instrument: Spinner
    lateinit var staff: Spinner
    var currentInstrument = 0

    fun setPaper(paper: Editor, currentInstrument: Int) {
        // With 3 tracks, 0 to 2 edit an existing track, 3 adds a new one and 4 throws.
        if (currentInstrument > paper.data.tracksSize()) {
            throw IndexOutOfBoundsException("invalid index for track:" + currentInstrument + ">=tracks.size():" + paper.data.tracksSize())
        }
        this.paper = paper
        this.currentInstrument = currentInstrument
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = getActivity() as AppCompatActivity
        // 14 is not 1, so the help button shows, and a tap passes 14 to ModuleLoader.
        val builder = DialogBuilder(activity, 14)
        builder.setTitle(R.string.instruments)
        val convertView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_instrument, null)

        instrument = convertView.findViewById(R.id.instrument_spinner)

        //lyrics onclick
        convertView.findViewById<View>(R.id.instrument_lyrics)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The lyrics dialog gets the same paper and track index and is shown through
                    // the hosting activity's fragment manager.
                    val editLyricDialog = EditLyricDialog()
                    editLyricDialog.paper = paper
                    editLyricDialog.track = currentInstrument
                    editLyricDialog.show(
                        this@EditInstrumentDialog.getActivity()!!
                            .getSupportFragmentManager(), ""
                    )
                }
            })

        //sound fonts onclick
        convertView.findViewById<View>(R.id.sound_fonts).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity = this@EditInstrumentDialog.getActivity()
                val intent =
                    Intent().setClassName("com.talretec", "com.talretec.soundfonts.PickSoundFontActivity")
                // The picker's screen sets the synth file of this track.
                PickSoundFontDialog.track = paper.data.tracks.getOrNull(currentInstrument)
                // The picker reads the track through a field on the PickSoundFontDialog class,
                // which is set just before launch; for a track not yet added, getOrNull leaves
                // that field null.
                ModuleLoader.launchActivity(activity, "soundfonts", intent)
            }
        })

        staff = convertView.findViewById(R.id.instrument_staff)
        // The row order sets the stored clef value: position 0 is treble, 1 is bass and 2 is alto,
        // and that position goes to setTrackDefaultCleff.
        staff.setAdapter(
            NoteAdapter(
                activity,
                R.layout.dialog_edit_regular_note_spinner_adapter_empty_image_view,
                R.id.emptytextview,
                intArrayOf(R.drawable.trebel, R.drawable.bass, R.drawable.alto_cleff),
                arrayOf("trebel", "bass", "alto")

            )
        )

        if (currentInstrument < paper.data.tracksSize()) {
            val track = paper.data.tracks.get(currentInstrument)
            // The stored instrument byte is used directly as a spinner position, matching how OK
            // saves it.
            val instrumentIndex = track.instrument.toInt()
            instrument.setSelection(instrumentIndex)
            staff.setSelection(paper.data.getTrackDefaultCleff(currentInstrument))
        }

        builder.setNegativeButton(R.string.delete, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // For a new track there is nothing to delete, so the button only closes the
                // dialog.
                if (currentInstrument < paper.data.tracksSize()) {
                    paper.data.deleteTrack(currentInstrument)
                }
            }
        })

        builder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // The chosen spinner position becomes the track's instrument byte.
                val instrumentVal = instrument.getSelectedItemPosition().toByte()
                val staffVal = staff.getSelectedItemPosition()

                if (currentInstrument < paper.data.tracksSize()) {
                    val track: Track = paper.data.tracks.get(currentInstrument)
                    paper.data.setTrackDefaultCleff(currentInstrument, staffVal)
                    track.instrument = instrumentVal
                } else {
                    paper.data.addTrack(instrumentVal)
                    // Here currentInstrument equals the track count before addTrack, so the clef
                    // is set at that index.
                    paper.data.setTrackDefaultCleff(currentInstrument, staffVal)
                }
            }
        })

        // items stays null, so create() puts this view in the scroll body layout.
        builder.v = convertView
        return builder.create()
    }

    override fun onPause() {
        super.onPause()
        // The fields set by setPaper are not saved, so closing on pause keeps a paused fragment
        // from being rebuilt without a paper.
        dismiss()
    }
}
