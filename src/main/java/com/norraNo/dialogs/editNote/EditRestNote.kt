/*
 * Offers seven rest lengths as an icon list and sets the chosen length on note when an item is
 * picked; rootView is null because the list takes the place of a custom view.
 */
package com.norraNo.dialogs.editNote

import android.content.DialogInterface
import android.view.View
import com.talretec.R
import valvaBex.note.RestNote

class EditRestNote : EditNoteDialogBase<RestNote>(-1, 6) {

    override val titleRes = R.string.rest

    override val listItems =
            arrayListOf(
                    DialogListItem("", R.drawable.sixteenth_rest),
                    DialogListItem("", R.drawable.eighth_rest),
                    DialogListItem("", R.drawable.quarter_rest),
                    DialogListItem("", R.drawable.dotted_quarter_rest),
                    DialogListItem("", R.drawable.half_rest),
                    DialogListItem("", R.drawable.dotted_half_rest),
                    DialogListItem("", R.drawable.whole_rest))

    override fun onClick(di: DialogInterface, whichButton: Int) {
        // Positions follow the icon order, so item 3, the dotted quarter rest, gives 48, half
        // again the 32 of the quarter rest; an unknown position falls back to 32.
        note.setLength(when (whichButton) {
            0 -> 8
            1 -> 16
            2 -> 32
            3 -> 48
            4 -> 64
            5 -> 96
            6 -> 128
            else -> 32
        })
    }

    override val rootView: View? = null

}
