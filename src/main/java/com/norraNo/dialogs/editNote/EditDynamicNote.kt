/*
 * Edits the volume of a dynamic note through a slider and a row of preset buttons. The base class
 * builds the dialog from rootView and titleRes. The slider starts at the note's volume, and each
 * progress change is written straight back to note.volume, so a button tap reaches the note
 * through the slider.
 */
package com.norraNo.dialogs.editNote

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.SeekBar

import com.talretec.R

import valvaBex.note.DynamicNote

/**
 * dialog view to edit dynamic note
 */
class EditDynamicNote : EditNoteDialogBase<DynamicNote>(
  -2,
  4
), SeekBar.OnSeekBarChangeListener, View.OnClickListener {
  
  lateinit var layout: View
  
  @JvmField
  var sb: SeekBar? = null
  
  /**
   * No list is shown, so the base class adds no items and the list click handler below does
   * nothing.
   */
  override val listItems: Iterable<DialogListItem>? get() {
    return null
  }
  
  override fun onClick(di: DialogInterface?, i: Int) {}
  override val rootView: View? get() {
    // Each read inflates a new layout and rebinds sb, so layout and sb refer to the last inflated
    // view.
    layout = requireActivity().layoutInflater
      .inflate(R.layout.dialog_edit_dynamic, null)
    
    sb = layout.findViewById<View>(R.id.dynamics_slider) as SeekBar
    sb!!.progress = note.volume
    sb!!.setOnSeekBarChangeListener(this)
    val ids = intArrayOf(
      R.id.pianississimo, R.id.pianissimo, R.id.piano, R.id.mezzo_piano,
      R.id.mezzo_forte, R.id.forte, R.id.fortissimo, R.id.fortissimo,
      R.id.fortississimo
    )
    for (id in ids) {
      val b = layout.findViewById<View>(id) as Button
      b.setOnClickListener(this)
    }
    return layout
  }
  
  /**
   * Each preset sets the slider, which calls onProgressChanged when the value changes, e.g. forte
   * sets 96 and so note.volume becomes 96.
   */
  override fun onClick(v: View) {
    val id = v.id
    if (id == R.id.pianississimo) {
      sb!!.progress = 16
    }
    if (id == R.id.pianissimo) {
      sb!!.progress = 33
    }
    if (id == R.id.piano) {
      sb!!.progress = 49
    } else if (id == R.id.mezzo_piano) {
      sb!!.progress = 64
    } else if (id == R.id.mezzo_forte) {
      sb!!.progress = 80
    } else if (id == R.id.forte) {
      sb!!.progress = 96
    } else if (id == R.id.fortissimo) {
      sb!!.progress = 112
    } else if (id == R.id.fortississimo) {
      sb!!.progress = 126
    }
  }
  
  /**
   * @param seekBar - the slider
   * @param progress the value that is in the slider
   * @param fromUser if the value is changed by the user
   */
  override fun onProgressChanged(
    seekBar: SeekBar,
    progress: Int,
    fromUser: Boolean
  ) {
    note.volume = progress
  }
  
  override fun onStartTrackingTouch(seekBar: SeekBar) {}
  
  override fun onStopTrackingTouch(seekBar: SeekBar) {}
  
  override val titleRes: Int = R.string.dynamic
}
