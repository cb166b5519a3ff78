/*
 * Draws the time-signature marker at the start of a measure. The marker is shown only when the
 * measure's metadata reports a time change. drawStuff reads the signature byte in effect for this
 * measure and moves the shared drawing position nc back by one of data's measured offsets. It then
 * either paints 4/4 as two filled vector "4" glyphs or writes the numerator and denominator as
 * text with data.bars, and only the text branch advances nc afterwards.
 */
package com.norraNo.beta.measureListView.trackAdapter.measureMetaViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue

import valvaBex.TimeSignatures

@SuppressLint("ViewConstructor")
class TimeSignatureView(c: Context, attr : AttributeSet) : MeasureMetaViewBase(c, attr) {

    override val debugColor =
        Color.argb(100, 0, 0, 255)

    // filled with the theme's primary text colour
    private val paint by lazy {
        Paint().apply {
            val value = TypedValue()
            c.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
            color = value.data
            style = Paint.Style.FILL
        }
    }

    // outline of a "4" glyph, scaled by screen density
    fun draw4(canvas: Canvas, left : Int, top : Int){
        // Every coordinate below goes through dp(), which multiplies by density/1.8; at density
        // 3.0 the factor is about 1.67, so the first 10-unit stroke is about 16.7 px wide.
        val density = context.resources.displayMetrics.density / 1.8f
        fun Number.dp() = toFloat() * density
        val path = Path()
        // Only this start point is absolute and every later segment is relative, so the whole
        // glyph moves with left and top; FILL fills the path as if closed, so no close() call is
        // needed.
        path.moveTo(left.toFloat(), top.toFloat())
        path.rLineTo(10.dp(), 0.dp())
        path.rLineTo((-19).dp(), 21.dp())
        path.rLineTo(13.dp(), 0.dp())
        path.rLineTo(0.dp(), (-3).dp())
        path.rCubicTo(0.dp(), (-2).dp(), (-1.5).dp(), (-2.5).dp(), (-2).dp(), (-3).dp())
        path.rLineTo(11.dp(), (-11).dp())
        path.rLineTo(0.dp(), 17.dp())
        path.rLineTo(3.dp(), 0.dp())
        path.rLineTo(0.dp(), 2.dp())
        path.rLineTo(-3.dp(), 0.dp())
        path.rLineTo(0.dp(), 4.dp())
        path.rCubicTo(0.dp(), 2.dp(), 0.dp(), 5.dp(), 5.dp(), 5.dp())
        path.rLineTo(0.dp(), 3.dp())
        path.rLineTo((-19).dp(), 0.dp())
        path.rLineTo(0.dp(), -3.dp())
        path.rCubicTo(5.dp(), 0.dp(), 5.dp(), (-2).dp(), 5.dp(), (-5).dp())
        path.rLineTo(0.dp(), (-2).dp())
        path.rCubicTo(0.dp(), (-1).dp(), (-1).dp(), (-2).dp(), (-2).dp(), (-2).dp())
        path.rLineTo((-13).dp(), 0.dp())
        path.rLineTo(0.dp(), (-1.5).dp())
        path.rCubicTo(5.dp(), (-7).dp(), 10.dp(), (-13).dp(), 10.dp(), (-20).dp())
        path.rCubicTo(0.dp(), (-1).dp(), 0.dp(), (-1.5).dp(), 1.dp(), (-1.5).dp())
        canvas.drawPath(path, paint)
    }

    override fun drawStuff(canvas: Canvas) {
        val time = data.measureMetaData.getPreviousTimeChange(measure)
        nc.x -= data.measuredFields[3]
        // Only the exact byte built for 4/4 takes the glyph path; every other value is written as
        // numbers.
        if (TimeSignatures.createTimeSignatureByte(4, 4) == time) {
            // 4/4 is drawn as two stacked "4" glyphs
            val left = data.measuredFields[1]
            draw4(canvas, left, data.measuredFields[4])
            // Both glyphs share the left edge, and the second starts twice measuredFields[1] below
            // the first.
            draw4(canvas, left, data.measuredFields[4] + data.measuredFields[1] * 2)
        }else{
            // upper nibble is the numerator, lower nibble the denominator
            canvas.drawText("${time.toInt() shr 4}", nc.x.toFloat(),
                (nc.y + data.measuredFields[6] +
                        data.measuredFields[1] -
                        data.measuredFields[13]).toFloat(), data.bars)
            // Shifting right and then left by 4 clears the low four bits, so the subtraction
            // leaves only them: a byte of 0x38 (56) prints 3 above and 56 - 48 = 8 below.
            canvas.drawText("${time - (time.toInt() shr 4 shl 4)}", nc.x.toFloat(),
                (nc.y + data.measuredFields[6] +
                        data.measuredFields[4]).toFloat(), data.bars)
            nc.incrementXY(
                canvas, data, data.measuredFields[5], true)
        }
    }

    /**
     * Visible whenever containsTimeChange returns any non-zero byte for this measure.
     */
    override val shouldBeVisible: Boolean
        get() = data.measureMetaData.containsTimeChange(measure) != 0.toByte()

    override val orderInMeasureMetas: Int get() = timeSignatureOrderInMeasureMetas

    override fun dataSet() {

    }
}
