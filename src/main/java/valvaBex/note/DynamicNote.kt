/*
 * Zero-length note of type -2 that holds a volume, draws it as a short text label chosen by
 * thresholds under the spacer position, then advances the spacer.
 */
package valvaBex.note

import android.graphics.Canvas
import valvaBex.DrawingDataBox
import valvaBex.DrawingNoteSpacer

class DynamicNote(@JvmField var volume: Int) : Note {
    override val length: Int
        get() = 0
    override val type: Int
        get() = -2

    override fun drawNote(frame: Canvas, paper: DrawingDataBox, nc: DrawingNoteSpacer) {
        // Thresholds are inclusive upper bounds tested in order; e.g. 50 fails <= 49 and gives "
        // mp", 0 or negatives give "ppp", and anything over 112 gives "fff". Labels are padded to
        // three characters.
        val s: String = if (volume <= 16) "ppp"
        else if (volume <= 33) " pp"
        else if (volume <= 49) "  p"
        else if (volume <= 64) " mp"
        else if (volume <= 80) " mf"
        else if (volume <= 96) "  f"
        else if (volume <= 112) " ff"
        else "fff"
        frame.drawText(
            s,
            (nc.x - paper.measuredFields[3]).toFloat(),
            (nc.y + paper.measuredFields[7] + paper.measuredFields[0]).toFloat(),
            paper.bars
        )
        nc.incrementXY(frame, paper)
    }

    override fun save(): String {
        // The raw volume, not the label, is stored as the last field.
        return "0>0>[" + -2 + "]>[0]>" + volume
    }
}
