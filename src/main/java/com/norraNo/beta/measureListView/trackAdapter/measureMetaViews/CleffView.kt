/*
 * Draws the clef at the start of a track's first measure, picking the glyph from the track's
 * defaultCleff, which dataSet copies into cleffType. Treble and bass come from CleffNote, while
 * the drum clef is built here from filled paths. Those paths are laid out in units of
 * data.measuredFields[2] * 0.04 and offset from the spacer position that
 * MeasureMetaViewBase.onDraw resets before calling drawStuff. Unknown types are reported and drawn
 * as treble, so the view is not left blank.
 */
package com.norraNo.beta.measureListView.trackAdapter.measureMetaViews

import Analytics.CrashReporter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.util.AttributeSet
import valvaBex.note.CleffNote

class CleffView : MeasureMetaViewBase {
    /**
     * Holds 0 until dataSet runs; 0, 1 and 2 select treble, bass and drum in drawStuff, and any
     * other value falls to the error branch.
     */
    private var cleffType = 0

    constructor(c: Context, attr: AttributeSet) : super(c, attr)

    override fun drawStuff(canvas: Canvas) {
        when (cleffType) {
            0 -> // treble
                CleffNote.drawTrebleCleff(canvas, 0f, (nc.y + data.measuredFields[3]).toFloat(), data)
            1 -> // bass
                CleffNote.drawBassCleff(canvas, 0f, (nc.y + data.measuredFields[3]).toFloat(), data)
            2 -> { // drum
                // onDraw resets nc.y to 0, so with measuredFields[3] = 10 and measuredFields[1] =
                // 20 the top edge of the drum glyph sits at y = 30.
                val height = nc.y + data.measuredFields[3] + data.measuredFields[1]
                val xLocation = 0 + data.measuredFields[1].toFloat()
                // Every path coordinate below is a multiple of this unit; with measuredFields[2] =
                // 50 the unit is 2 px, so the 67-unit bars are 134 px tall.
                val incrementSideways = data.measuredFields[2] * .04f //yes, X is used on the Y axis.

                //Draw 1st long line
                var linePath = Path()
                // This is a 3-unit wide, 67-unit tall rectangle; close() joins the last corner
                // back to the first.
                linePath.moveTo(xLocation, height.toFloat())
                linePath.rMoveTo(0f * incrementSideways, 0f * incrementSideways)
                linePath.rLineTo(3f * incrementSideways, 0f * incrementSideways)
                linePath.rLineTo(0f * incrementSideways, 67f * incrementSideways)
                linePath.rLineTo(-3f * incrementSideways, 0f * incrementSideways)
                linePath.close()
                canvas.drawPath(linePath, data.barline)

                //Draw 2nd long line
                linePath = Path()
                linePath.moveTo(xLocation, height.toFloat())
                // The second bar begins 5 units from the left, leaving a 2-unit gap after the
                // 3-unit first bar, and is only 1 unit wide.
                linePath.rMoveTo(5f * incrementSideways, 0f * incrementSideways)
                linePath.rLineTo(1f * incrementSideways, 0f * incrementSideways)
                linePath.rLineTo(0f * incrementSideways, 67f * incrementSideways)
                linePath.rLineTo(-1f * incrementSideways, 0f * incrementSideways)
                linePath.close()
                canvas.drawPath(linePath, data.barline)

                //Draw topish Circle
                val topPath = Path()
                topPath.moveTo(xLocation, height.toFloat())
                // Each rCubicTo takes its control points and end point relative to where the
                // previous segment ended. The seven end offsets sum to (0, 0), so the outline
                // comes back to this start point before close().
                topPath.rMoveTo(10f * incrementSideways, 14f * incrementSideways)
                topPath.rCubicTo(-1f * incrementSideways, -2f * incrementSideways, -1f * incrementSideways, -10f * incrementSideways, 8f * incrementSideways, -10f * incrementSideways)
                topPath.rCubicTo(8f * incrementSideways, 0f * incrementSideways, 8f * incrementSideways, 23f * incrementSideways, 0f * incrementSideways, 23f * incrementSideways)
                topPath.rCubicTo(-5f * incrementSideways, 0f * incrementSideways, -7f * incrementSideways, -4f * incrementSideways, -7f * incrementSideways, -9f * incrementSideways)
                topPath.rCubicTo(0f * incrementSideways, 4f * incrementSideways, 3f * incrementSideways, 7f * incrementSideways, 6f * incrementSideways, 6f * incrementSideways)
                topPath.rCubicTo(4f * incrementSideways, -2f * incrementSideways, 4f * incrementSideways, -18f * incrementSideways, -2f * incrementSideways, -18f * incrementSideways)
                topPath.rCubicTo(-3f * incrementSideways, 0f * incrementSideways, -6f * incrementSideways, 4f * incrementSideways, -2f * incrementSideways, 3f * incrementSideways)
                topPath.rCubicTo(4f * incrementSideways, 1f * incrementSideways, 0f * incrementSideways, 10f * incrementSideways, -3f * incrementSideways, 5f * incrementSideways)
                topPath.close()
                canvas.drawPath(topPath, data.barline)


                //Draw the connected bottom bottom bit.
                val botPath = Path()
                botPath.moveTo(xLocation, height.toFloat())
                // This outline runs down from 19 to 47 units. Its end offsets add up to 5 units
                // across and 0 down, so close() draws a 5-unit horizontal edge back to the start.
                botPath.rMoveTo(11f * incrementSideways, 19f * incrementSideways)
                botPath.rCubicTo(0f * incrementSideways, 5f * incrementSideways, -2f * incrementSideways, 11f * incrementSideways, -4f * incrementSideways, 14f * incrementSideways)
                botPath.rCubicTo(2f * incrementSideways, 3f * incrementSideways, 4f * incrementSideways, 9f * incrementSideways, 4f * incrementSideways, 14f * incrementSideways)
                botPath.rCubicTo(1f * incrementSideways, -3f * incrementSideways, 0f * incrementSideways, -3f * incrementSideways, 2.5f * incrementSideways, -6f * incrementSideways)
                botPath.rCubicTo(0f * incrementSideways, -1f * incrementSideways, -2f * incrementSideways, -6f * incrementSideways, -2f * incrementSideways, -8f * incrementSideways)
                botPath.rCubicTo(0f * incrementSideways, -2f * incrementSideways, 2f * incrementSideways, -7f * incrementSideways, 2f * incrementSideways, -8f * incrementSideways)
                botPath.rCubicTo(-2f * incrementSideways, -3f * incrementSideways, -2f * incrementSideways, -3f * incrementSideways, 2.5f * incrementSideways, -6f * incrementSideways)
                botPath.close()
                canvas.drawPath(botPath, data.barline)

                //DRAW THE circle at bottom
                val botPath2 = Path()
                botPath2.moveTo(xLocation, height.toFloat())
                // This mirrors the upper outline, using the same x offsets with every y offset
                // negated and starting at 52 instead of 14. The two outlines are symmetric about
                // 33 units, near the middle of the 67-unit bars, and these offsets also sum to (0,
                // 0).
                botPath2.rMoveTo(10f * incrementSideways, 52f * incrementSideways)
                botPath2.rCubicTo(-1f * incrementSideways, 2f * incrementSideways, -1f * incrementSideways, 10f * incrementSideways, 8f * incrementSideways, 10f * incrementSideways)
                botPath2.rCubicTo(8f * incrementSideways, 0f * incrementSideways, 8f * incrementSideways, -23f * incrementSideways, 0f * incrementSideways, -23f * incrementSideways)
                botPath2.rCubicTo(-5f * incrementSideways, 0f * incrementSideways, -7f * incrementSideways, 4f * incrementSideways, -7f * incrementSideways, 9f * incrementSideways)
                botPath2.rCubicTo(0f * incrementSideways, -4f * incrementSideways, 3f * incrementSideways, -7f * incrementSideways, 6f * incrementSideways, -6f * incrementSideways)
                botPath2.rCubicTo(4f * incrementSideways, 2f * incrementSideways, 4f * incrementSideways, 18f * incrementSideways, -2f * incrementSideways, 18f * incrementSideways)
                botPath2.rCubicTo(-3f * incrementSideways, 0f * incrementSideways, -6f * incrementSideways, -4f * incrementSideways, -2f * incrementSideways, -3f * incrementSideways)
                botPath2.rCubicTo(4f * incrementSideways, -1f * incrementSideways, 0f * incrementSideways, -10f * incrementSideways, -3f * incrementSideways, -5f * incrementSideways)
                botPath2.close()
                canvas.drawPath(botPath2, data.barline)
            }
            else -> {
                // Any value other than 0, 1 or 2 is sent through CrashReporter.reporter, which is
                // skipped when that reporter is null. It is then drawn as a treble clef so the
                // measure still shows a clef.
                val errStr = "cleff type:" + cleffType
                CrashReporter.reporter?.sendDefaultErrorReport("unable to draw cleff", errStr)
                CleffNote.drawTrebleCleff(canvas, 0f, (nc.y + data.measuredFields[3]).toFloat(), data)
            }
        }
    }


    override val orderInMeasureMetas: Int
        get() = cleffOrderInMeasureMetas

    /**
     * Only measure 0 shows the clef; setData hides it on other measures unless the layout marks it
     * always visible.
     */
    override val shouldBeVisible: Boolean
        get() = measure == 0

    override fun dataSet() {
        // setData has already assigned data and track before calling this, so the lookup uses the
        // current track.
        cleffType = data.tracks[track].defaultCleff
    }

    public override val debugColor: Int
        get() = Color.RED
}
