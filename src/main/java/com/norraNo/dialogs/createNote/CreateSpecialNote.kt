/*
 * A ten-item menu of special notes and score settings whose onClick dispatches by list position.
 * Items 1 and 2 add a note to phv's drawing data and then open that note's editor, and the other
 * items open a separate dialog on the parent fragment manager. phv must be set before the menu is
 * shown, since every handled branch reads it. The menu closes itself when paused.
 */
package com.norraNo.dialogs.createNote

import Analytics.CrashReporter

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.talretec.R
import com.norraNo.dialogs.DialogBuilder
import com.norraNo.dialogs.EditInstrumentDialog
import com.norraNo.dialogs.MeasureMetaDialog
import com.norraNo.dialogs.editNote.EditDynamicNote
import com.norraNo.dialogs.editNote.EditRestNote

import valvaBex.note.DynamicNote
import valvaBex.note.RestNote
import valvaBex.note.notesDrawer.PageHolderView

/**
 * a dialog to make special notes
 */
@Suppress("LeakingThis")
open class CreateSpecialNote : DialogFragment(), DialogInterface.OnClickListener {
  
  lateinit var phv: PageHolderView
  
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val alert: AlertDialog
    val builder = DialogBuilder(this.requireActivity(), 9)
    builder.setTitle(R.string.news)
    // The order here must match imgs and the indices in onClick, e.g. index 3 is the octava item
    // and opens AddOctavaNote.
    val items = arrayOf(
      this.getString(R.string.instruments),
      this.getString(R.string.dotted_quarter_rest),
      this.getString(R.string.dynamic),
      this.getString(R.string.octava),
      this.getString(R.string.cleff),
      this.getString(R.string.repeat),
      this.getString(R.string.triplet),
      this.getString(R.string.time_signature),
      this.getString(R.string.key),
      this.getString(R.string.tempo)
    )
    val imgs = intArrayOf(
      R.drawable.violin,
      R.drawable.quarter_rest,
      R.drawable.ic_music_dynamic_forte,
      R.drawable.ic_octava,
      R.drawable.trebel,
      R.drawable.ic_repeat,
      R.drawable.triplet,
      R.drawable.ic_music_time_signature,
      R.drawable.ic_music_key_signature,
      R.drawable.quarter
    )
    builder.setItems(items, imgs, this)
    alert = builder.create()
    return alert
  }
  
  override fun onPause() {
    super.onPause()
    dismiss()// when misses focus
  }
  
  override fun onClick(di: DialogInterface?, i: Int) {
    when (i) {
      0    -> {
        // instruments
        val f = EditInstrumentDialog()
        // The instrument dialog gets the editor together with the current number of tracks.
        f.setPaper(phv.editor, phv.drawingData.tracksSize())
        f.show(this.parentFragmentManager, "tag")
      }
      1    -> {
        // dotted quarter
        val note = RestNote(48)
        phv.drawingData.addNote(note)
        
        val paper = phv.drawingData
        val fm = parentFragmentManager
        if (paper.getNote() is RestNote) {
          val f = EditRestNote()
          f.setPaper(paper)
          f.show(fm, "rest")
        } else {
          CrashReporter.reporter?.sendDefaultErrorReport(
            "attempting to edit non rest note"
          )
        }
      }
      2    -> {
        val n = EditDynamicNote()
        // The dynamic note is added before setPaper, so the editor, which with no editedNote edits
        // paper's current note, finds it.
        phv.drawingData.addNote(DynamicNote(80))
        n.setPaper(phv.drawingData)
        n.show(this.parentFragmentManager, "")
      }
      3    -> {
        // 8va
        val c = AddOctavaNote(phv.drawingData)
        
        c.show(this.parentFragmentManager, "")
      }
      4    -> {// cleff
        val cc = CreateCleffNote()
        cc.paper = phv
        cc.show(this.parentFragmentManager, "")
      }
      6    -> {// triplet
        val dl = CreateTriplet()
        
        dl.paper = phv
        dl.show(this.parentFragmentManager, "")
      }
      // Repeat, time signature, key and tempo share one dialog, which gets only the editor and not
      // the chosen item.
      5, 7, 8, 9 -> {// repeat, time signature, key and tempo
        val f = MeasureMetaDialog()
        
        f.setPaper(this.phv.editor)
        f.show(parentFragmentManager, "")
      }
    }
  }
}
