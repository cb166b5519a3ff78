package com.norraNo.horizontalListView

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talretec.R
import valvaBex.note.notesDrawer.PageHolderView

/**
 * Hosts the note/rest Adapter directly instead of going through ImageListView.setItems.
 */
open class NoteLengthsListView(context: Context, attrs: AttributeSet?)
    : RecyclerView(context, attrs)
{
    @JvmField
    val adapter = com.norraNo.horizontalListView.Adapter()
    /**
     * A grid with one span lays items out as a single row or column.
     */
    val mLayoutManager = GridLayoutManager(context, 1)

    init {
        val typedArray = context.obtainStyledAttributes(attrs,
            com.norraNo.R.styleable.HorizontalRadioView
        )
        setHasFixedSize(true)
        // Preselects the quarter, the same index onNothingSelected uses.
        adapter.setSelectedIndex(5)

        // Attribute index 0 sets the orientation and defaults to HORIZONTAL.
        mLayoutManager.orientation = typedArray.getInt(
            /*index*/ 0,
            /*defValue*/LinearLayoutManager.HORIZONTAL)

        // set the background color to the primary color
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        setBackgroundColor(typedValue.data)

        setLayoutManager(mLayoutManager)
        setAdapter(adapter)

        adapter.notifyDataSetChanged()
    }

    /**
     * Joins the picker to the song: in rest mode a tap adds a rest to paper, otherwise the picked
     * length goes to setNoteType.
     */
    fun Initialize(paper: PageHolderView, setNoteType: (Int) -> Unit)
    {
        adapter.paper = paper
        adapter.setNoteType = setNoteType
    }

    open fun getOrientation(): Int
    {
        return mLayoutManager.orientation
    }
}
