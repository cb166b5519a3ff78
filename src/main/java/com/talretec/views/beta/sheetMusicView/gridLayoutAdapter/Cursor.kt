/*
 * Tracks a blinking cursor over sheet-music notes by track, measure and note index, and draws it
 * as a rectangle across the staff. An infinite ObjectAnimator drives cursorState through
 * setCursorState, which redraws the last MeasureView on each change so the cursor blinks.
 * onTouchDown marks the cursor lost, and moveTo places it directly. draw is called with a
 * CursorState per note and either matches the stored position or adopts a note in the touched
 * measure, and the first drawCursor after a touch or move may ask the adapter to scroll.
 */
package com.talretec.views.beta.sheetMusicView.gridLayoutAdapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import com.talretec.valvaBex.CursorState
import com.talretec.views.beta.adapter.MeasureAdapter
import com.talretec.views.beta.measureListView.trackAdapter.MeasureView
import debug.Logger

class Cursor (private val adapter: MeasureAdapter) {
    private var touched = false
    private var seeking = false
    var track: Int = 0
        private set
    var measure: Int = 0
        private set
    var index: Int = 0
        private set
    private var touchX: Int = 0

    private var measureView: MeasureView? = null
    /**
     * Kept so the animator can still reach setCursorState by the property name "cursorState".
     */
    @Keep
    private var cursorState = 1

    var isFound = true
        private set

    /**
     * Five values give four 250 ms segments per second; the value is 0 for part of the first
     * segment only, so the cursor is hidden briefly each cycle.
     */
    private val animator = ObjectAnimator.ofInt (
        this, "cursorState", 0, 1, 1, 1, 1).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            start()
    }
    init {
        setPosition(track = 0, measure = 0, index = 0)
    }

    @Keep
    fun setCursorState(cursorState: Int) {
        // Invalidates only when the value changes, so redraws happen at the 0/1 flips rather than
        // on every animation frame.
        measureView?.let { if (this.cursorState != cursorState) it.invalidate() }
        this.cursorState = cursorState
    }

    override fun toString(): String {
        return "Cursor: found:$isFound, track:$track, measure:$measure, index:$index"
    }

    private fun setPosition(track: Int, measure: Int, index: Int) {
        // stackTrace[1] is the caller of setPosition.
        Logger.log("set cursor: Track[$track].notes.get[$index]; measure:$measure by:"+Exception().stackTrace[1])
        this.track = track
        this.measure = measure
        this.index = index
        isFound = true
    }

    fun onTouchDown(track:Int, measure:Int, evt: MotionEvent) {
        touched = true
        // With isFound false, draw takes its second branch and looks for a note right of touchX in
        // this track and measure.
        isFound = false
        this.track = track
        this.measure = measure
        touchX = evt.x.toInt()
    }

    fun moveTo(track:Int, measure:Int, index:Int) {
        seeking = true

        setPosition(track, measure, index)
    }

    // after a touch or a move, asks the adapter to scroll when the cursor lies right of the visible area
    private fun scrollIntoView(offset:Int, view: View) {
        if (!seeking && !touched) return

        seeking = false
        touched = false
        val location  = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        val x = location[0] + offset

        val measureLayout = view.parent
        val scrollerView = measureLayout.parent as View
        scrollerView.getLocationOnScreen(location)
        if (x > location[0] + scrollerView.width) {
            adapter.scrollToMeasure(track, measure)
        }
    }

    private fun drawCursor(canvas: Canvas, xy:IntArray, measureView:MeasureView) {
        // Redraws the previously used view so a cursor drawn there is erased when the cursor moves
        // to another measure.
        this.measureView?.let { if (it != measureView) it.invalidate() }
        this.measureView = measureView

        // blinking cursor during animation
        if (cursorState == 0) return

        // Called only while the cursor is visible, so a pending scroll can wait until the next
        // visible frame.
        scrollIntoView(xy[0], measureView)
        val cursorX = xy[0] - measureView.data.dimensions[3]
        canvas.drawRect(cursorX.toFloat(), MeasureView.StaffLayout.instance.getStaffTop(measureView.data),
                cursorX+measureView.data.dimensions[13],
                MeasureView.StaffLayout.instance.getStaffBottom(measureView.data),
                measureView.data.paint)
    }

    fun draw(canvas: Canvas, nc:CursorState, view:MeasureView) {
        when {

            // cursor has a position: draw it on the matching note
            isFound -> {
                if (nc.index == index &&
                        nc.track == track) {

                    // Keeps the same track and index but adopts the reported measure.
                    if (measure != nc.measure) {
                        setPosition(nc.track, nc.measure, nc.index)
                    }

                    val xy = nc.xy
                    drawCursor(canvas, xy, view)

                }
            }
            // since the cursor as detected as lost, target measure track is specified
            nc.measure == measure && nc.track == track -> {
                val currentX = nc.xy[0] - view.data.dimensions[3]
                // cursor[0] - note[3] > touchX
                if (currentX > touchX ) {
                    setPosition(nc.track, nc.measure, nc.index)

                    val xy = nc.xy
                    drawCursor(canvas, xy, view)
                }
            }
        }
    }
}
