/*
 * Shows the note_articulation_images drawables and converts between tapped images and
 * RegularNote.Articulation values in both directions. Taps go through ImageListView's listener
 * into itemClick, which looks up the drawable at the tapped position and passes its articulation
 * to articulationClicked. setArticulation maps the other way, to highlight the matching image.
 */
package com.norraNo.horizontalListView

import android.content.Context
import android.util.AttributeSet
import com.talretec.R
import valvaBex.note.RegularNote

class NoteArticulationListView(context: Context, attrs: AttributeSet?)
    : ImageListView(context, attrs)
{
    /**
     * Lazy, but first read in init, so the array is loaded during construction.
     */
    val imageArray: IntArray by lazy{
        val imagesArray = context.resources.obtainTypedArray(
            R.array.note_articulation_images)
        val items = arrayListOf<Int>()
        for(i: Int in 0 until imagesArray.length())
            items += imagesArray.getResourceId(i, 0)
        items.toIntArray()
    }

    var articulationClicked: ((RegularNote.Articulation?) -> Unit)? = null
    init {
        // Replaces any adapter that the parent class built from the XML image array.
        setItems(imageArray, itemSelectedListener)

        itemClick = {
            val articulation =
                if(articulationClicked == null)
                { RegularNote.Articulation.none; }
                else{
                    // map the clicked image to its articulation and pass it up
                    when(imageArray[it])
                    {
                        // The plain quarter image stands for no articulation, and any drawable not
                        // listed also gives none.
                        R.drawable.quarter -> RegularNote.Articulation.none
                        R.drawable.staccato -> RegularNote.Articulation.stacatto
                        R.drawable.leggato -> RegularNote.Articulation.legatto
                        R.drawable.accent -> RegularNote.Articulation.accent
                        R.drawable.fermatta -> RegularNote.Articulation.fermatta
                        R.drawable.roof_top -> RegularNote.Articulation.rooftop
                        else -> { RegularNote.Articulation.none }
                    }
                }
            articulationClicked?.invoke(articulation)
        }
    }

    fun setArticulation(articulation: RegularNote.Articulation)
    {
        val imageId = when(articulation)
        {
            RegularNote.Articulation.stacatto -> R.drawable.staccato
            RegularNote.Articulation.legatto -> R.drawable.leggato
            RegularNote.Articulation.accent -> R.drawable.accent
            RegularNote.Articulation.fermatta -> R.drawable.fermatta
            RegularNote.Articulation.rooftop -> R.drawable.roof_top
            else -> R.drawable.quarter
        }
        // indexOf gives -1 when the drawable is not in the array, which highlights nothing.
        super.setSelected(imageArray.indexOf(imageId))
    }
}
