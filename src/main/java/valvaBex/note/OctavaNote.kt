/*
 * Zero-length marker with type -5 when open and -6 otherwise. The open form draws a "+8va" or
 * "-8va" label followed by three dashes. The closed form draws three dashes and a short downward
 * tick at the end of the last dash. Both forms then advance the spacer.
 */
package valvaBex.note

import android.graphics.Canvas
import valvaBex.DrawingDataBox
import valvaBex.DrawingNoteSpacer

class OctavaNote(@JvmField val open: Boolean, @JvmField val up: Boolean) : Note {
    override val length: Int
        get() = 0
    /**
     * Computed once at construction; this is consistent with save because open is a val.
     */
    override val type: Int = if (open) -5 else -6

    override fun drawNote(frame: Canvas, paper: DrawingDataBox, nc: DrawingNoteSpacer) {
        if (open) {
            val left = nc.x - paper.measuredFields[1]
            frame.drawText(
                if (up) "+8va" else "-8va",
                left.toFloat(),
                (nc.y + paper.measuredFields[1]).toFloat(),
                paper.barline
            )
            //display dot lines
            var x = left + paper.barline.measureText("+8va").toInt()
            val y = nc.y + paper.measuredFields[0]
            // Dashes start after the width of "+8va" even when "-8va" is drawn.
            var i = 0
            // Each dash is measuredFields[0] long with an equal gap; e.g. 10 puts dashes at x,
            // x+20 and x+40.
            while (i < 3) {
                frame.drawLine(
                    x.toFloat(),
                    y.toFloat(),
                    (x + paper.measuredFields[0]).toFloat(),
                    y.toFloat(),
                    paper.barline
                )
                x += paper.measuredFields[0] * 2
                i++
            }
        } else {
            //display dot lines
            var x = nc.x - paper.measuredFields[1]
            val y = nc.y + paper.measuredFields[0]
            var i = 0
            while (i < 3) {
                frame.drawLine(
                    x.toFloat(),
                    y.toFloat(),
                    (x + paper.measuredFields[0]).toFloat(),
                    y.toFloat(),
                    paper.barline
                )
                x += paper.measuredFields[0] * 2
                i++
            }
            // After the loop x is one gap past the third dash; e.g. with 10 it moves from start+60
            // back to start+50, the end of that dash, where the tick drops by measuredFields[0].
            x -= paper.measuredFields[0]
            frame.drawLine(
                x.toFloat(),
                y.toFloat(),
                x.toFloat(),
                (y + paper.measuredFields[0]).toFloat(),
                paper.barline
            )
        }
        nc.incrementXY(frame, paper)
    }

    override fun save(): String {
        // The up flag is saved as 1 or 0 in the fourth field, and the last field is always 0.
        return "0>0>[" + (if (open) -5 else -6) + "]>[" + (if (up) 1 else 0) + "]>0"
    }
}
