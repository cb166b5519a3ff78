/*
 * Runs a note-length picker with a regular-note mode and a rest mode, where item 0 switches
 * between them. onItemSelected either swaps the shown list or maps the tapped drawable to a
 * length. setLength then sends that length to setNoteType in regular mode, or adds a RestNote to
 * paper in rest mode, and does nothing while the needed target is null.
 */
package com.norraNo.horizontalListView

import android.view.View
import android.widget.AdapterView
import com.talretec.R
import valvaBex.note.RestNote
import valvaBex.note.notesDrawer.PageHolderView

class Adapter: ImageListAdapter(images = regularNoteImages.toIntArray(),
    imageViewLayoutRes = R.layout.activity_main_activity_include_horizontallistview_item
)
{
    var paper: PageHolderView? = null

    var editingRegularNotes = true
    var setNoteType: ((Int) -> Unit)? = null

    override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long)
    {
        // the first position is the drawable that toggles the note
        // image list
        if(position == 0){
            // Flipping the mode swaps the images but leaves selectedIndex as it is, so the same
            // position stays highlighted in the new list.
            editingRegularNotes = !editingRegularNotes
            val arr =
                if(editingRegularNotes) regularNoteImages else restnoteImages
            images = arr.toIntArray()
            notifyDataSetChanged()
            return
        }
        // Get the value that was selected
        val imageList = if(editingRegularNotes) regularNoteImages else restnoteImages
        // Read from the same list that images was set from, so position matches what is on screen.
        // Position 0 is handled above, which keeps the toggle drawable (quarter_rest in regular
        // mode, quarter in rest mode) from being taken as a length.
        val imageId = imageList[position]
        when (imageId){
            // Lengths count a whole note as 128, so a half is 64 and a quarter 32. A dotted value
            // is one and a half times the plain one, e.g. dotted half is 64 + 32 = 96. A drawable
            // with no branch does nothing.
            R.drawable.whole, R.drawable.whole_rest -> setLength(length = 128)

            R.drawable.dotted_half, R.drawable.dotted_half_rest ->
                setLength(length = 96)

            R.drawable.half, R.drawable.half_rest ->
                setLength(length = 64)

            R.drawable.dotted_quarter, R.drawable.dotted_quarter_rest ->
                setLength(length = 48)

            R.drawable.quarter, R.drawable.quarter_rest ->
                setLength(length = 32)

            R.drawable.eighth, R.drawable.eighth_rest ->
                setLength(length = 16)

            R.drawable.sixteenth, R.drawable.sixteenth_rest ->
                setLength(length = 8)

            R.drawable.chord -> setLength(length = 0)
            R.drawable.grace_note -> setLength(length = -9)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Index 5 is quarter in the regular list and quarter_rest in the rest list.
        setSelectedIndex(5)
    }

    fun setLength(length: Int)
    {
        if(editingRegularNotes)
            setNoteType?.invoke(length)
        else
            paper?.drawingData?.addNote(RestNote(length))

    }

    companion object
    {
        // the first value in this list is the value of the drawable
        // that toggles between regular note and rest note mode
        val regularNoteImages = arrayListOf<Int>(
            // the logic of how this value is used is done inside the onItemSelected
            // method
            R.drawable.quarter_rest,
            R.drawable.whole, R.drawable.dotted_half,
            R.drawable.half, R.drawable.dotted_quarter,
            R.drawable.quarter, R.drawable.eighth, R.drawable.sixteenth,
            R.drawable.chord, R.drawable.grace_note
        )
        val restnoteImages = arrayListOf(
            R.drawable.quarter,
            R.drawable.whole_rest, R.drawable.dotted_half_rest,
            R.drawable.half_rest, R.drawable.dotted_quarter_rest,
            R.drawable.quarter_rest, R.drawable.eighth_rest,
            R.drawable.sixteenth_rest
        )
    }
}
