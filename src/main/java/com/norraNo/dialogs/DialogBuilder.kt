/*
 * Builds an AlertDialog with a title, a help button and either a caller's view in a scroll body or
 * a list of tappable rows. Callers set the title, the buttons and either v or setItems, then call
 * create(), which picks the layout by whether items is null. The class is at once the list's
 * adapter, its row click listener and the help button's listener, so all three read the shared
 * items, images, ocl and classs fields. create() keeps the dialog it returns so a row tap can pass
 * it to ocl and then close it.
 */
package com.norraNo.dialogs

import android.app.AlertDialog
import android.content.DialogInterface
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talretec.R
import jaldaTia.ModuleLoader

class DialogBuilder(val context: FragmentActivity, val classs: Int) : View.OnClickListener,
    ListAdapter, AdapterView.OnItemClickListener {
    var dialog: AlertDialog? = null

    var ocl: DialogInterface.OnClickListener? = null

    val builder: AlertDialog.Builder = AlertDialog.Builder(context)

    var title: CharSequence? = null

    @JvmField
    var v: View? = null
    var items: Array<String>? = null
    var images: IntArray? = null

    /**
     * Title, v and items are read only here, so set them before calling.
     */
    fun create(): AlertDialog {
        val view: View
        if (items == null) {
            view = context.layoutInflater.inflate(R.layout.dialog_builder_layout, null)

            val body = view.findViewById<ScrollView>(R.id.dialog_builder_body)
            // A ScrollView may hold only one direct child, so any content from the layout is
            // cleared before v is added.
            body.removeAllViews()
            body.addView(v)
        } else {
            view = context.layoutInflater.inflate(R.layout.dialog_builder_layout_list, null)
            val listView = view.findViewById<ListView>(R.id.dialog_builder_listview)
            listView.onItemClickListener = this
            listView.adapter = this
        }
        view.findViewById<TextView>(R.id.dialog_builder_title).text = title
        val help = view.findViewById<ImageView>(R.id.dialog_builder_help_button)
        help.setOnClickListener(this)

        // Any other classs value keeps the button, and a tap passes that value to ModuleLoader.
        if (classs == 1) {
            //no help icon
            help.visibility = View.GONE
        }

        builder.setView(view)
        // The dialog is kept so onItemClick can hand it to ocl and dismiss it.
        return builder.create().also { dialog = it }
    }

    /**
     * Observers are never stored, so the list is not told when items or images change after it is
     * shown.
     */
    override fun registerDataSetObserver(observer: DataSetObserver?) {
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
    }

    /**
     * Only reached once create() has attached this adapter, which happens only when items is
     * non-null.
     */
    override fun getCount(): Int {
        return items!!.size
    }

    override fun getItem(position: Int): Any {
        return items!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = convertView ?: LayoutInflater.from(parent.context).inflate(
            R.layout.view_image_and_text_listview, null
        )

        view.findViewById<TextView>(R.id.view_image_and_text_text).text = items!![position]

        // images is null when items came from the two-argument setItems or were assigned directly:
        // then only the text shows.
        if (images == null) {
            view.findViewById<View>(R.id.view_image_and_text_image).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.view_image_and_text_image)
                .setImageResource(images!![position])
        }
        return view
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getViewTypeCount(): Int {
        // ListView needs at least one view type, also for an empty list.
        return maxOf(items!!.size, 1)
    }

    /**
     * Null-safe, unlike getCount and getItem.
     */
    override fun isEmpty(): Boolean {
        return items == null || items!!.isEmpty()
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    // this is help button
    override fun onClick(view: View) {
        ModuleLoader.launchHelpMeUseActivity(context, classs)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // With no listener, a row tap does nothing and the dialog stays open.
        val listener = ocl ?: return

        // The row index is passed as the listener's which argument, for example 2 for the third
        // row, before the dialog closes.
        listener.onClick(dialog, position)
        dialog?.dismiss()

    }

    /**
     * The length check runs after images is assigned, so a mismatch throws with images already
     * replaced while items and ocl keep their earlier values.
     */
    fun setItems(items: Array<String>, images: IntArray, ocl: DialogInterface.OnClickListener?) {
        this.images = images
        if (items.size != images.size) {
            throw IndexOutOfBoundsException("item lengths must be same size")
        }
        this.items = items

        this.ocl = ocl
    }

    /**
     * A text-only list: rows show no image.
     */
    fun setItems(items: Array<String>, ocl: DialogInterface.OnClickListener?) {
        this.images = null
        this.items = items
        this.ocl = ocl
    }

    /**
     * The view that fills the scroll body when no items are set (the same as assigning v).
     */
    fun setCustomView(view: View?) {
        v = view
    }

    fun setNegativeButton(stringId: Int, listener: DialogInterface.OnClickListener?) {

        // The string is looked up at once through the activity, and the button is stored on
        // builder for create() to use.
        builder.setNegativeButton(context.getString(stringId), listener)
    }

    fun setPositiveButton(stringId: Int, listener: DialogInterface.OnClickListener?) {

        builder.setPositiveButton(context.getString(stringId), listener)
    }

    fun setTitle(stringId: Int) {
        title = context.getString(stringId)
    }

}
