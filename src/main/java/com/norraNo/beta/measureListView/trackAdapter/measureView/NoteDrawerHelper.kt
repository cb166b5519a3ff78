/*
 * Extends the note spacer so that each step to the next note also handles the edit cursor. Once
 * the cursor has been found, incrementXY redraws it at the note with the matching index and
 * re-anchors it to this measure if its stored measure differs. Before that, it searches the
 * cursor's track and measure for the note whose slot, half an incrementor either side of x,
 * contains cursor.xClick.
 */
package com.norraNo.beta.measureListView.trackAdapter.measureView

import android.graphics.Canvas
import android.util.Log

import valvaBex.Cursor
import valvaBex.DrawingDataBox
import valvaBex.DrawingNoteSpacer
import valvaBex.MeasureData

// note spacer that also locates and draws the edit cursor while advancing
class NoteDrawerHelper(data: DrawingDataBox, @JvmField val cursor: Cursor,
                       @JvmField val mesData: ArrayList<MeasureData>
) : DrawingNoteSpacer() {

    /**
     * Lets callers locate or re-anchor the cursor without painting it.
     */
    var shouldDrawCursor = true

    init {
        // This width bounds the click search: with 40, a note at x = 100 claims clicks strictly
        // between 80 and 120.
        incrementor = data.measuredFields[5]
    }

    override fun incrementXY(
        frame: Canvas,
        box: DrawingDataBox,
        spaceWidth: Int,
        addNoteToNextRow : Boolean
    ) : Boolean {

        if(addNoteToNextRow) {
            // DRAWING CURSOR
            if (cursor.found){
                if(index == cursor.getNoteIndex()){
                    if(track == cursor.track.value) {
                        if (cursor.getMeasureIndex() != measureNumber) {
                            cursor.setCursorFound(track, measureNumber, index)
                        }
                        if (shouldDrawCursor){
                            cursor.drawCursor(frame, x, box)
                        }
                    }
                }
            }else{
                //in measure
                Log.i("Cursor Search", "searching for cursor: $x - ${box.measuredFields[3]}> ${cursor.xClick}")
                if(measureNumber == cursor.getMeasureIndex()){
                    if(track == cursor.track.value
                        && x - incrementor/2 < cursor.xClick && x + incrementor/2 > cursor.xClick){
                        Log.i("Cursor Search", "cursor found: $index")
                        cursor.setCursorFound(track, measureNumber, index)
                        if (shouldDrawCursor) {
                            cursor.drawCursor(frame, x, box)
                        }
                    }
                }
            }
        }

        this.x += spaceWidth
        // A positive width returns false; a zero or negative width throws.
        if(spaceWidth > 0){
            return false
        }else{
            throw NullPointerException("incrementor not set:$spaceWidth")
        }
    }

}
