/*
 * A dialog offering two octava items that, when one is tapped, adds an OctavaNote to paper. The
 * note's direction comes from the item chosen, and whether it pushes comes from scanning the
 * cursor track backwards. paper must be given through the one-argument constructor before showing,
 * since onCreate closes any instance that lacks it.
 */
package com.norraNo.dialogs.createNote

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.talretec.R
import com.norraNo.dialogs.DialogBuilder

import valvaBex.DrawingDataBox
import valvaBex.note.OctavaNote

class AddOctavaNote() : DialogFragment(),
  DialogInterface.OnClickListener {
  
  /**
   * Set by the caller. The system recreates the dialog (e.g. after a rotation) through the
   * no-argument constructor, without paper, and such an instance closes at once.
   */
  lateinit var paper: DrawingDataBox
  
  constructor(paper: DrawingDataBox) : this() {
    this.paper = paper
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (!::paper.isInitialized) dismiss()
  }
  
  override fun onClick(dialog: DialogInterface, which: Int) {
    // Item 0 (8va+) gives up = true and item 1 (8va-) gives false.
    val up = which != 1
    var isPush = true
    var i = paper.cursorIndex
    // On an empty track with the cursor at 0 the scan is skipped and the note pushes. Otherwise
    // the scan walks from the cursor back to index 0: the nearest type -5 note makes it not push,
    // while a type -6 note or no match keeps it pushing.
    if (i != 0 || paper.trackNotesSize() != 0) {
      // search backwards for the nearest note of type -5 or -6
      while (i > -1) {
        if (paper.getNote(paper.cursorTrack, i).type == -5) {
          isPush = false
          break
        }
        if (paper.getNote(paper.cursorTrack, i).type == -6) {
          break
        }
        i--
      }
    }
    paper.addNote(
      OctavaNote(
        isPush,
        up
      )
    )
  }
  
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val alert: AlertDialog
    val builder = DialogBuilder(
      this.requireActivity(),
      3
    )
    builder.setTitle(R.string.octava)
    val items = arrayOf(
      "8va+",
      "8va-"
    )
    val imgs = intArrayOf(
      R.drawable.ic_octava_plus,
      R.drawable.ic_octava_minus
    )
    builder.setItems(items, imgs, this)
    builder.setPositiveButton(android.R.string.ok, null)
    alert = builder.create()
    return alert
  }
  
  
}
