/*
 * Draws a repeat sign, a barline with two dots, as either an open or a close repeat chosen by a
 * layout attribute. Its visibility and row position follow the matching repeat in the measure
 * metadata.
 */
package com.norraNo.beta.measureListView.trackAdapter.measureMetaViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import com.norraNo.R

class RepeatMeasureView : MeasureMetaViewBase {
    var openRepeat = true


    constructor(c: Context, attr: AttributeSet) : super(c, attr) {
        val typedArray = context.theme.obtainStyledAttributes(attr, R.styleable.RepeatMeasureView, 0, 0)
        try {
            // index 0: open repeat
            openRepeat = typedArray.getBoolean(0, true)
        } finally {
            typedArray.recycle()
        }
    }


    override fun drawStuff(canvas: Canvas) {
        // Shifts left from the measuredFields[3] start that onDraw set; for a close repeat this
        // puts x at 0.
        nc.x -= if (openRepeat) data.measuredFields[0] else data.measuredFields[3]

        val xRepeat = nc.x + if (openRepeat) -data.measuredFields[1] else +data.measuredFields[2]
        canvas.drawLine(xRepeat.toFloat(), (nc.y + data.measuredFields[4]).toFloat(), xRepeat.toFloat(), (nc.y + data.measuredFields[7] - data.measuredFields[3]).toFloat(), data.barline)
        // The dots sit measuredFields[1] right of the line for an open repeat and
        // measuredFields[1] left of it for a close repeat.
        val nextRepeat = if (openRepeat) xRepeat + data.measuredFields[1] else xRepeat - data.measuredFields[1]
        // Two dots of radius measuredFields[13] are drawn, measuredFields[1] apart vertically.
        canvas.drawCircle(nextRepeat.toFloat(), (nc.y + data.measuredFields[4] + data.measuredFields[2]).toFloat(), data.measuredFields[13].toFloat(), data.barline)
        canvas.drawCircle(nextRepeat.toFloat(), (nc.y + data.measuredFields[4] + data.measuredFields[2] + data.measuredFields[1]).toFloat(), data.measuredFields[13].toFloat(), data.barline)
        nc.incrementXY(canvas, data, data.measuredFields[5], true)
    }


    override val orderInMeasureMetas: Int
        get() = if (openRepeat) {
            openRepeatOrderInMeasureMetas
        } else {
            closeRepeatOrderInMeasureMetas
        }

    override val debugColor: Int
        get() = Color.MAGENTA

    override val shouldBeVisible: Boolean
        get() = if (openRepeat) {
            data.measureMetaData.containsOpenRepeat(measure)
        } else {
            data.measureMetaData.containsCloseRepeat(measure)
        }

    override fun dataSet() {}
}
