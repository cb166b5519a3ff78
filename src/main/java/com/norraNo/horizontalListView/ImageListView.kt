/*
 * A RecyclerView of images set up from the HorizontalRadioView XML attributes: attribute 0 sets
 * the orientation and attribute 1 may name a drawable array to show. The background comes from the
 * theme's colorPrimary. Taps reach itemSelectedListener, which passes the position to itemClick.
 * Because itemClick is read only at tap time, subclasses can set it after the adapter is built.
 */
package com.norraNo.horizontalListView

import Analytics.CrashReporter
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talretec.R

open class ImageListView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs)
{
    open var itemClick: ((Int) -> Unit)? = null

    /**
     * Reads itemClick at tap time. When it is unset, the tap is dropped and an error report is
     * sent instead.
     */
    val itemSelectedListener = object : AdapterView.OnItemSelectedListener{
        override fun onItemSelected
                (parent: AdapterView<*>?, view: View?, position: Int, id: Long)
        {
            itemClick?.invoke(position)
            if(itemClick == null)
                CrashReporter.reporter
                    ?.sendDefaultErrorReport("item click not set",
                    "context class: ${context::class.java.canonicalName}")
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    @JvmField
    var adapter: ImageListAdapter? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs,
                                                    com.norraNo.R.styleable.HorizontalRadioView
        )
        // The VERTICAL passed here is replaced at once by the attribute value, which defaults to
        // HORIZONTAL.
        val manager = LinearLayoutManager(context, VERTICAL, false)
        manager.orientation =
            typedArray.getInt(
            /*index*/ 0,
            /*defValue*/LinearLayoutManager.HORIZONTAL)

        layoutManager = manager

        // set the background color to the primary color
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        setBackgroundColor(typedValue.data)

        // 0 means no array was given. Array entries that are not resources also come back as 0,
        // and they are kept in the list.
        var imageItemsResource: Int = typedArray.getResourceId(1, 0);
        // if an image array resource is given
        if(imageItemsResource != 0) {
            val imagesArray = context.resources.obtainTypedArray(imageItemsResource)
            val items = arrayListOf<Int>()
            for(i: Int in 0 until imagesArray.length())
                items += imagesArray.getResourceId(i, 0)
            // if the XML file has a drawable array,
            // initialize the view with those items
            if(items.isEmpty() == false)
                setItems(items.toIntArray(), itemSelectedListener)
        }
    }

    fun setItems(items: IntArray, listener: AdapterView.OnItemSelectedListener)
    {
        // Stores the adapter in this field and also installs it, so setSelected works on the same
        // instance that is displayed.
        adapter = ImageListAdapter.Default(items, listener)
        setAdapter(adapter)
    }

    fun setSelected(index: Int)
    {
        // Throws NullPointerException when setItems has not run, e.g. when the XML gave no image
        // array.
        this.adapter!!.setSelectedIndex(index)
    }
}
