/*
 * Contract for a view that hosts a page: it exposes drawing data, save and editor, and accepts
 * layout, invalidation and title requests.
 */
package valvaBex.note.notesDrawer

import android.content.Context

import com.norraNo.beta.Save

import valvaBex.DrawingDataBox

interface PageHolderView: EditsObserver {

    val drawingData: DrawingDataBox

    fun requestLayout()
    fun openCache()
    fun invalidate(revision: Int)
    fun getContext(): Context
    fun setSongTitle(title: String)
    val save: Save

    val editor: Editor
}
