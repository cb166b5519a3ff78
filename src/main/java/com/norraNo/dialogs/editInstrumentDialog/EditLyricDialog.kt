/*
 * Shows the lyrics of one track of paper's data as editable text. On OK it parses the text with
 * Lyrics.parse and stores the result back on that track. paper and track must be set before the
 * dialog is created.
 */
package com.norraNo.dialogs.editInstrumentDialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import com.talretec.R
import com.norraNo.dialogs.DialogBuilder

import valvaBex.Lyrics
import valvaBex.note.notesDrawer.Editor

class EditLyricDialog : DialogFragment() {
  
  lateinit var paper: Editor
  /**
   * The track whose lyrics are edited, set by the opener like paper.
   */
  var track = 0
  lateinit var et: EditText
  
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val alert: AlertDialog
    val builder = DialogBuilder(this.requireActivity(), 11)
    builder.setTitle(R.string.lyrics_dialog_title)
    val v = activity!!.layoutInflater.
      inflate(R.layout.dialog_edit_lyrics, null)
    et = v.findViewById(R.id.dialog_edit_lyrics_text)
    var str = ""
    val lyrics = paper.data.getTrack(track)
      .lyrics
    // Null or empty lyrics leave the text box empty.
    if (lyrics != null && lyrics.size != 0) {
      val sb = StringBuilder()
      val l = lyrics.size
      for (i in 0 until l) {
        // A hyphen joins a syllable to the previous one unless that one holds a space, e.g. "hel",
        // "lo ", "world" gives "hel-lo world".
        if (i > 0 && !lyrics[i - 1].contains(" ")) sb.append("-")
        sb.append(lyrics[i])
      }
      str = sb.toString()
    }
    et.setText(str)
    builder.setNegativeButton(android.R.string.cancel, null)
    builder.setPositiveButton(android.R.string.ok) { _, _ ->
      val lyricsNew = Lyrics.parse(et.text.toString())
      paper.data.getTrack(track).lyrics = lyricsNew
    }
    builder.v = v
    alert = builder.create()
    return alert
  }
  
  override fun onPause() {
    super.onPause()
    dismiss()// when misses focus
  }
}
