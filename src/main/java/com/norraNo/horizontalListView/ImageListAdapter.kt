/*
 * Shows a row of drawable images in a RecyclerView, highlights at most one of them, and reports
 * taps through the OnItemSelectedListener interface that the adapter implements itself. Each
 * ImageHolder listens for clicks on its own ImageView, records the tap as the selection, then
 * calls onItemSelected. Default forwards those calls to an outside listener.
 */
package com.norraNo.horizontalListView

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talretec.R

abstract class ImageListAdapter(
    var images: IntArray,
    val imageViewLayoutRes: Int = R.layout.activity_main_activity_include_horizontallistview_item)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    AdapterView.OnItemSelectedListener
{
    // Position drawn as selected; -1, or any value outside the list, highlights nothing.
    @JvmField
    var selectedIndex = -1
    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        // The cast holds because onCreateViewHolder only creates ImageHolder.
        holder as ImageHolder

        // Holders are reused for other positions, so index must be refreshed on every bind for
        // clicks to report the right position.
        holder.index = position
        holder.imageView.setImageResource(images[position])
        // use the native selected state
        holder.imageView.isSelected = selectedIndex == holder.index
        // assign imageview id to its index
        holder.imageView.id = holder.index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder
    {
        return ImageHolder( LayoutInflater.from(parent.context)
                                 .inflate(imageViewLayoutRes, parent, false)
        )
    }
    init{ notifyDataSetChanged()}

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIndex(index: Int){
        this.selectedIndex = index
        // Rebinding every item is what clears the old highlight and draws the new one.
        notifyDataSetChanged()
    }

    inner class ImageHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener
    {
        var index: Int = 0
        val imageView: ImageView

        override fun onClick(v: View)
        {
            setSelectedIndex(index)
            // Passes a null parent since there is no AdapterView. The selection is set first, so
            // the listener already sees the new selectedIndex.
            onItemSelected(null, v, index, itemId)
        }
        init{
            imageView = view.findViewById(R.id.image_view)
            imageView.setOnClickListener(this)
        }
    }

    class Default(images: IntArray, val listener: AdapterView.OnItemSelectedListener)
        : ImageListAdapter(images)
    {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            selectedView: View?,
            position: Int,
            id: Long
        ){ listener.onItemSelected(parent, selectedView, position, id)}

        override fun onNothingSelected(parent: AdapterView<*>?)
        { listener.onNothingSelected(parent) }
    }

}
