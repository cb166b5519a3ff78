/*
 * Draws a zero-length marker note of type -10 whose cleff field picks one of two symbols built
 * from filled paths, and writes it out as a '>'-separated string. drawNote shifts the spacer's x
 * and y by entries of ddb.measuredFields and calls one of the two companion drawing methods. It
 * then calls nc.incrementXY so the next item is placed after it. Both companion methods are
 * JvmStatic, so they can be called without a CleffNote instance. Each sizes every coordinate from
 * measuredFields[5] times a fixed factor and fills with the barline paint.
 */
package valvaBex.note

import android.graphics.Canvas
import android.graphics.Path
import valvaBex.DrawingDataBox
import valvaBex.DrawingNoteSpacer

/**
 * A cleff of 0 selects drawTrebleCleff; every other value, negatives included, selects
 * drawBassCleff.
 */
class CleffNote(@JvmField var cleff: Int) : Note {
    override val length: Int
        get() = 0
    override val type: Int
        get() = -10

    override fun drawNote(frame: Canvas, ddb: DrawingDataBox, nc: DrawingNoteSpacer) {
        // Both branches use the same y offset, measuredFields[3], but differ in x offset:
        // measuredFields[0] for one branch and measuredFields[2] for the other.
        if (cleff == 0) drawTrebleCleff(
            frame,
            (nc.x - ddb.measuredFields[0]).toFloat(),
            (nc.y + ddb.measuredFields[3]).toFloat(),
            ddb
        ) else drawBassCleff(
            frame,
            (nc.x - ddb.measuredFields[2]).toFloat(),
            (nc.y + ddb.measuredFields[3]).toFloat(),
            ddb
        )
        // Called only after drawing, so both drawing calls use this note's own nc.x and nc.y
        // rather than the next position.
        nc.incrementXY(frame, ddb)
    }

    override fun save(): String {
        // Any non-zero cleff is written as 1, so cleff 5 saves as "0>1>[-10]>[0]>0", the same
        // string as cleff 1.
        return "0>" + (if (cleff == 0) 0 else 1) + ">[" + -10 + "]>[0]>0"
    }

    companion object {
        @JvmStatic
        fun drawTrebleCleff(
            canvas: Canvas,
            x: Float,
            y: Float,
            box: DrawingDataBox
        ) {
            // All shape coordinates below are fixed units multiplied by scale; e.g.
            // measuredFields[5] = 100 gives scale ≈ 2.28, so the 61.4 offset lands about 140 px
            // down.
            val scale = box.measuredFields[5] * 0.022835715f
            // The whole symbol is moved by measuredFields[0] in both x and y, on top of the
            // offsets the caller already applied.
            val y2 = y + box.measuredFields[0]
            val x2 = x + box.measuredFields[0]
            //straight up line
            var pathOne = Path()
            // Only moveTo is absolute; each r-call is relative to the end of the previous segment,
            // so changing one segment shifts every later point of that contour.
            pathOne.moveTo(x2 + 18f * scale, y2 + 3f * scale)
            pathOne.rCubicTo(5f * scale, 6f * scale, -4f * scale, 14f * scale, -7f * scale, 17.5f * scale)
            pathOne.rLineTo(2f * scale, 6f * scale)
            pathOne.rCubicTo(9f * scale, -10f * scale, 17f * scale, -18f * scale, 4.6f * scale, -25.6f * scale)
            pathOne.close()
            canvas.drawPath(pathOne, box.barline)
            // A fresh Path for each piece keeps earlier contours from being filled a second time
            // by the next drawPath.
            pathOne = Path()
            //middle loop
            pathOne.moveTo(x2 + 12f * scale, y2 + 19.5f * scale)
            pathOne.rCubicTo(-23f * scale, 21f * scale, -7f * scale, 37f * scale, 5.2f * scale, 32f * scale)
            pathOne.rCubicTo(13f * scale, -5f * scale, 9f * scale, -20f * scale, -2f * scale, -20f * scale)
            pathOne.rCubicTo(-10f * scale, 1f * scale, -9f * scale, 14f * scale, -3f * scale, 15f * scale)
            pathOne.rLineTo(0f, -1f * scale)
            pathOne.rCubicTo(-4f * scale, -2f * scale, -1f * scale, -10f * scale, 3f * scale, -10f * scale)
            pathOne.rCubicTo(10f * scale, 0f * scale, 8f * scale, 13f * scale, 2f * scale, 14.5f * scale)
            pathOne.rCubicTo(-16f * scale, 4f * scale, -18f * scale, -13f * scale, -4f * scale, -23.8f * scale)
            pathOne.close()
            canvas.drawPath(pathOne, box.barline)
            //straight down line
            pathOne = Path()
            pathOne.moveTo(x2 + 3.8f * scale, y2 + 61.4f * scale)
            pathOne.rCubicTo(1f * scale, 7f * scale, 15.5f * scale, 2f * scale, 13.5f * scale, -5f * scale)
            pathOne.rLineTo(-6f * scale, -38f * scale)
            pathOne.rCubicTo(0f, -15f * scale, 5f * scale, -14f * scale, 7f * scale, -15f * scale)
            pathOne.rLineTo(-0.5f * scale, -2.4f * scale)
            pathOne.rCubicTo(0f, 0f, -10f * scale, 0f, -7.5f * scale, 18.5f * scale)
            pathOne.rLineTo(6f * scale, 38f * scale)
            pathOne.rCubicTo(0f, 6f * scale, -10f * scale, 8f * scale, -12.6f * scale, 6.4f * scale)
            pathOne.close()
            canvas.drawPath(pathOne, box.barline)
            // A filled circle with radius 3 units closes the symbol, drawn near the start point of
            // the last contour.
            canvas.drawCircle(x2 + 7f * scale, y2 + 61.7f * scale, 3f * scale, box.barline)
        }

        @JvmStatic
        fun drawBassCleff(canvas: Canvas, x: Float, y: Float, data: DrawingDataBox) {
            // Uses a larger factor than drawTrebleCleff; e.g. measuredFields[5] = 70 gives scale
            // 3.0, so the 34.7 start offset becomes 104.1 px.
            val scale = data.measuredFields[5] * 0.042857144f
            val bassCleff = Path()
            // Unlike drawTrebleCleff, no measuredFields[0] shift is added, so the caller's x and y
            // are used as given.
            bassCleff.moveTo(x + 2f * scale, y + 34.7f * scale)
            bassCleff.rCubicTo(16f * scale, -8f * scale, 19f * scale, -26.6f * scale, 8f * scale, -27f * scale)
            bassCleff.rCubicTo(-6f * scale, 1f * scale, -6f * scale, 4.3f * scale, -2f * scale, 4.3f * scale)
            bassCleff.rLineTo(0f, 6f * scale)
            bassCleff.rCubicTo(-10f * scale, -0.7f * scale, -6f * scale, -10f * scale, 2f * scale, -11.3f * scale)
            bassCleff.rCubicTo(14f * scale, -2f * scale, 19f * scale, 20.6f * scale, -8f * scale, 28f * scale)
            bassCleff.close()
            canvas.drawPath(bassCleff, data.barline)
            // The three circles are drawn after the path and are not part of it, all filled with
            // the same barline paint.
            canvas.drawCircle(x + 6.8f * scale, y + 15f * scale, 3f * scale, data.barline)
            canvas.drawCircle(x + 26f * scale, y + 10f * scale, 2f * scale, data.barline)
            canvas.drawCircle(x + 26f * scale, y + 17f * scale, 2f * scale, data.barline)
        }
    }
}
