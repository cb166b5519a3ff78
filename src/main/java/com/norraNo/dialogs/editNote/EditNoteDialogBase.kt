package com.norraNo.dialogs.editNote

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment

import com.talretec.R
import com.norraNo.dialogs.DialogBuilder

import valvaBex.DrawingDataBox
import valvaBex.MusicEditsBroadcastReciever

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
   * The cast to the type parameter is unchecked, so a wrong note type only fails where the caller
   * uses the result as its concrete type.
   */
  fun getNote(): Note {
    return paper!!.getNote() as Note
  }
  
  /**
   * @return initialized view or null if not needed
   */
  abstract fun getRootView(): View?
  
  /**
   * this lists options such as instrument and tempo
   * @return - null if not needed
   */
  abstract fun getListItems(): Iterable<DialogListItem>?
  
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
    
    val builder = DialogBuilder(this.activity, helpMeUseDialogType)
    builder.title = title
    // The view and the item list are each optional. Either can be null, and then it is left out.
    getRootView()?.let { builder.v = it }
    getListItems()?.let {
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
      this.getNote().type
    } catch (e: Exception) {
      // the type mismatch is only recorded here, not thrown
      ClassCastException("not is a " + d.getNote().javaClass + " ").addSuppressed(e)
    }
  }
  
}
