/*
 * Shows the note_length_images drawables and converts between tapped images and note lengths,
 * where a whole note is 128. itemClick maps the tapped drawable to a length for notLengthClicked,
 * and setNoteLength maps a length back to the image to highlight.
 */
package com.norraNo.horizontalListView

import android.content.Context
import android.util.AttributeSet
import com.talretec.R

class NoteLengthListView(context: Context, attrs: AttributeSet?)
    :ImageListView(context, attrs)
{
    val imageArray: IntArray by lazy{
        val imagesArray = context.resources.obtainTypedArray(R.array.note_length_images)
        val items = arrayListOf<Int>()
        for(i: Int in 0 until imagesArray.length())
            items += imagesArray.getResourceId(i, 0)
        items.toIntArray()
    }

    var notLengthClicked: ((Int?) -> Unit)? = null

    init{
        // Replaces any adapter that ImageListView built from the XML image array.
        super.setItems(imageArray, itemSelectedListener)

        itemClick = {
            val length = if(notLengthClicked == null) null else{
                // map the clicked image to its length and pass it up
                when(imageArray[it])
                {
                    R.drawable.whole -> 128
                    // A double dotted half is 64 + 32 + 16 = 112, and a dotted eighth is 16 + 8 =
                    // 24.
                    R.drawable.double_dotted_half -> 112
                    R.drawable.dotted_half -> 96
                    R.drawable.half -> 64
                    R.drawable.dotted_quarter -> 48
                    R.drawable.quarter -> 32
                    R.drawable.dotted_eighth -> 24
                    R.drawable.eighth -> 16
                    R.drawable.sixteenth -> 8

                    // the default value
                    else -> 32
                }
            }
            notLengthClicked?.invoke(length)
        }
    }

    fun setNoteLength(length: Int)
    {
        // Lengths without an image, e.g. 40, fall to the quarter image, matching the fallback of
        // 32 used for taps.
        val imageId = when(length)
        {
            128 -> R.drawable.whole
            112 -> R.drawable.double_dotted_half
            96 -> R.drawable.dotted_half
            64 -> R.drawable.half
            48 -> R.drawable.dotted_quarter
            32 -> R.drawable.quarter
            24 -> R.drawable.dotted_eighth
            16 -> R.drawable.eighth
            8 -> R.drawable.sixteenth

            // the default value
            else -> R.drawable.quarter
        }
        // When the drawable is missing from the array, indexOf returns -1, which clears the
        // highlight.
        super.setSelected(imageArray.indexOf(imageId))
    }
}
