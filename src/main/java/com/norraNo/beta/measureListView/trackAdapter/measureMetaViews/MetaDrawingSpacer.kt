package com.norraNo.beta.measureListView.trackAdapter.measureMetaViews

import android.graphics.Canvas
import valvaBex.DrawingDataBox
import valvaBex.DrawingNoteSpacer

class MetaDrawingSpacer : DrawingNoteSpacer() {
    /**
     * spaceWidth and addNoteToNextRow are ignored, and every call returns false.
     */
    override fun incrementXY(frame: Canvas, box: DrawingDataBox, spaceWidth: Int, addNoteToNextRow: Boolean): Boolean {
        return false
    } // meta views never advance the drawing position
}
