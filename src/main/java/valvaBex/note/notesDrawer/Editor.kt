/*
 * Builds the note-editing state for a page: a DrawingDataBox scaled from resources, then a
 * GridLayoutAdapter bound to this editor, then a MeasuresManager over both.
 */
package valvaBex.note.notesDrawer

import android.content.Context
import android.util.TypedValue

import com.talretec.R
import com.norraNo.beta.sheetMusicView.GridLayoutAdapter
import com.norraNo.beta.sheetMusicView.gridLayoutAdapter.MeasuresManager

import valvaBex.DrawingDataBox
import valvaBex.NotesEditor

class Editor(val context: Context, val editsObserver: EditsObserver?)  : NotesEditor{
    /**
     * Scale is the size_multiplier integer times one sp in pixels, e.g. 2 × 3px = 6. Spacing args:
     * topOfStaff 90, bottomOfStaff 210, measureMetaViewWidth 105.
     */
    val data = DrawingDataBox(
        context,
            (context.resources.getInteger(R.integer.size_multiplier) *
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, context.resources.displayMetrics)),
        this, topOfStaff = 30f * 3f, bottomOfStaff = 40f* 3f + 30f * 3f, measureMetaViewWidth = 35*3
        ,
    )
    val mesAdapter = GridLayoutAdapter(editor = this)
    /**
     * Property initializers run top to bottom, so measures must stay after data and mesAdapter,
     * which it takes; DrawingDataBox receives this editor before either of those two is assigned.
     */
    val measures = MeasuresManager(adapter = mesAdapter, data = data)
}
