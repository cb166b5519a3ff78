package com.norraNo.dialogs.editNote

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import Analytics.CrashReporter

import com.talretec.R
import com.norraNo.dialogs.DialogBuilder

import valvaBex.DrawingDataBox
import valvaBex.MusicEditsBroadcastReciever
import valvaBex.note.DynamicNote
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import valvaBex.note.TripletNote

/**
 * a viewed dialog that allows a note to be edited
 * @param Note the type of note this can edit
 */
abstract class EditNoteDialogBase<Note : valvaBex.note.Note>(
  noteType: Int,
  @JvmField val helpMeUseDialogType: Int
) : DialogFragment(), DialogInterface.OnClickListener {
  
  /**
   * paper must be not null!
   */
  @JvmField
  var paper: DrawingDataBox? = null
  /**
   * The note to edit when it is not the cursor note (e.g. a member of a triplet); null edits the
   * cursor note.
   */
  @JvmField
  var editedNote: Note? = null
  /**
   * The cast to the type parameter is unchecked, so a wrong note type only fails where the caller
   * uses the result as its concrete type.
   */
  val note: Note
    get() = editedNote ?: paper!!.getNote() as Note
  
  /**
   * @return initialized view or null if not needed
   */
  abstract val rootView: View?
  
  /**
   * this lists options such as instrument and tempo
   * @return - null if not needed
   */
  abstract val listItems: Iterable<DialogListItem>?
  
  /**
   * string resource of the edited note's name, used in the title
   */
  abstract val titleRes: Int
  
  /**
   * The edit prefix string is formatted with the note name, e.g. a title for editing a dynamic.
   */
  private val title: String
    get() = requireContext().getString(R.string.edit_prefix, requireContext().getString(titleRes))
  
  data class DialogListItem(
    @JvmField val title: String,
    @DrawableRes
    @JvmField val icon: Int
  )
  
  
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val alert: AlertDialog
    
    val builder = DialogBuilder(this.requireActivity(), helpMeUseDialogType)
    builder.title = title
    // The view and the item list are each optional. Either can be null, and then it is left out.
    rootView?.let { builder.v = it }
    listItems?.let {
      val items = it.map {it.title}.toTypedArray()
      val imgs=it.map{it.icon}.toIntArray()
      builder.setItems(items, imgs, this)
    }
    
    // OK only closes the dialog, because subclasses apply their edits as they happen.
    builder.setPositiveButton(android.R.string.ok, null)
    alert = builder.create()
    return alert
  }
  
  override fun onPause() {
    super.onPause()
    
    dismiss()// when misses focus
    
    // Listeners are told which track and index changed, using the cursor at pause time. The paper
    // must still be set here.
    requireContext().sendBroadcast(
      MusicEditsBroadcastReciever.makeIntent(
        "com.talretec.ACTION_noteEdited", paper!!.cursorTrack,
        paper!!.cursorIndex
      )
    )
  }
  
  
  /**
   * set a drawing data on witch will be edited
   * @param d - the drawing data
   */
  fun setPaper(d: DrawingDataBox?) {
    // A null argument throws at once, so paper is never null after this call.
    paper = d!!
    try {
      this.note.type
    } catch (e: Exception) {
      // the type mismatch is only recorded here, not thrown
      ClassCastException("not is a " + d.getNote().javaClass + " ").addSuppressed(e)
    }
  }
  
}

/**
 * Opens the editor that matches the note's type on fm: a triplet, a rest, a dynamic or a regular
 * (or grace) note. Other notes have no editor, and that is reported.
 */
fun openEditNoteDialog(note: valvaBex.note.Note, ddb: DrawingDataBox, fm: FragmentManager) {
  when (note) {
    is TripletNote -> EditTripletNote().also {
      it.note = note
      it.parentPaper = ddb
    }.show(fm, "triplet")
    is RestNote -> EditRestNote().also {
      it.editedNote = note
      it.setPaper(ddb)
    }.show(fm, "rest")
    is DynamicNote -> EditDynamicNote().also {
      it.editedNote = note
      it.setPaper(ddb)
    }.show(fm, "dynamic")
    is RegularNote -> EditRegularNote().also {
      it.editedNote = note
      it.setPaper(ddb)
    }.show(fm, "regular")
    else -> CrashReporter.reporter?.sendDefaultErrorReport(
      "no editor for note", "type:" + note.type
    )
  }
}
