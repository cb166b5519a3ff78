/*
 * Draws a RegularNote variant with length 0 and type -9 as a reduced note figure: a head, ledger
 * lines as needed, a stem, a small curved path at the stem top and a slanted stroke. It then
 * advances the spacer. The vertical position comes from paper.key.reCalcNote and is added to nc.y.
 * All later ledger tests compare the offset y - nc.y against measuredFields entries. The head and
 * the stem-top figure both reuse the shared paper.path, resetting it before each use.
 */
package valvaBex.note

import android.graphics.Canvas
import android.graphics.Path
import valvaBex.DrawingDataBox
import valvaBex.DrawingNoteSpacer

/**
 * The first RegularNote constructor argument is fixed at 0 for every grace note.
 */
class GraceNote(name: Int, octave: Int, articulation: RegularNote.Articulation) :
    RegularNote(0, name, octave, articulation) {
    override val type: Int = -9

    override val length: Int
        get() = 0

    /**
     * Builds a new instance from name, octave and articulation only; the type and length come from
     * the class itself.
     */
    override fun clone(): Note {
        return GraceNote(name, octave, articulation)
    }

    override fun drawNote(frame: Canvas, paper: DrawingDataBox, nc: DrawingNoteSpacer) {
        val y = (nc.y + paper.key.reCalcNote(
            name,
            octave,
            paper.tracks[nc.track],
            nc.index,
            paper
        ))
        val x = nc.x
        // The head is 0.6 of measuredFields[1]; e.g. 12 gives a head 7.2 px across.
        val size = paper.measuredFields[1] * 0.6f
        var p: Path = paper.path
        // paper.path is shared, so without reset the previous figure's contours would be filled
        // again.
        p.reset()
        p.moveTo(nc.x + 0.6f * size, y - size * 0.2f)
        p.rCubicTo(0f, -size * 0.75f, -size, -size * 0.25f, -size, size * 0.25f)
        p.rCubicTo(0f, size * .75f, size, size * 0.25f, size, -size * 0.25f)
        p.close()
        frame.drawPath(p, paper.barline)

        //draw ledger line
        //if < 0 or 0
        var s = nc.x - paper.measuredFields[1] * .7f
        var e = nc.x + paper.measuredFields[1] * .7f
        // Ledger lines above the staff: an offset at or above measuredFields[3] draws one line
        // there, and an offset at or above measuredFields[2] adds a second line at
        // measuredFields[1].
        if (y - nc.y <= paper.measuredFields[3]) {
            frame.drawLine(
                s,
                (nc.y + paper.measuredFields[3]).toFloat(),
                e,
                (nc.y + paper.measuredFields[3]).toFloat(),
                paper.bars
            )
            if (y - nc.y <= paper.measuredFields[2]) frame.drawLine(
                s,
                (nc.y + paper.measuredFields[1]).toFloat(),
                e,
                (nc.y + paper.measuredFields[1]).toFloat(),
                paper.bars
            )
        }
        //if > 4 or 5 or 6
        if (y - nc.y >= paper.measuredFields[4] + paper.measuredFields[1] * 5) {
            // The first lower ledger line sits at measuredFields[4] + 5 × measuredFields[1]; e.g.
            // with 10 and 12 that is 70 px below nc.y.
            frame.drawLine(
                s,
                (nc.y + paper.measuredFields[4] + paper.measuredFields[1] * 5).toFloat(),
                e,
                (nc.y + paper.measuredFields[4] + paper.measuredFields[1] * 5).toFloat(),
                paper.bars
            )
            // This tests y - nc.y >= measuredFields[4] + 6 * measuredFields[1]; e.g. with 10 and 12
            // that is y - nc.y >= 82.
            if (y >= nc.y + paper.measuredFields[4] + paper.measuredFields[1] * 5 + paper.measuredFields[1])
            {
                // This further line uses measuredFields[7] directly instead of a sum like the line
                // drawn before it.
                frame.drawLine(
                    s,
                    (nc.y + paper.measuredFields[7]).toFloat(),
                    e,
                    (nc.y + paper.measuredFields[7]).toFloat(),
                    paper.bars
                )
                // A last ledger line is drawn only when the offset also reaches measuredFields[8]
                // + measuredFields[1].
                if (y - nc.y >= paper.measuredFields[8] + paper.measuredFields[1]) {
                    frame.drawLine(
                        s,
                        (nc.y + paper.measuredFields[8] + paper.measuredFields[1]).toFloat(),
                        e,
                        (nc.y + paper.measuredFields[8] + paper.measuredFields[1]).toFloat(),
                        paper.bars
                    )
                }
            }
        }

        //draw stem
        frame.drawLine(
            x + paper.measuredFields[0] * 0.5f,
            y.toFloat(),
            nc.x + paper.measuredFields[0] * 0.5f,
            -(paper.measuredFields[1] * 1.8f) + y,
            paper.barline
        )
        // The stem top sits 1.8 × measuredFields[1] above the head; e.g. 12 puts it 21.6 px up.
        val sy = -(paper.measuredFields[1] * 1.8f) + y
        // d scales the stem-top curve to half of measuredFields[1], so it grows with the head
        // size.
        val d = paper.measuredFields[1] * 0.5f
        // paper.path is taken again for the second figure, so it is reset before the new contour
        // starts.
        p = paper.path
        p.reset()
        p.moveTo(x + paper.measuredFields[0] * 0.5f, sy)
        p.rCubicTo(0f, 0.8f * d, d, d * 1, d, 1.5f * d)
        p.rQuadTo(0f, d * 0.5f, -d * 0.4f, d * 0.8f)
        p.rQuadTo(d * 0.5f, -d * 1f, -d * 0.6f, -d * 1.4f)
        p.close()
        frame.drawPath(p, paper.barline)
        //line
        frame.drawLine(
            nc.x + paper.measuredFields[0] * -0.5f,
            (y - paper.measuredFields[0]).toFloat(),
            nc.x + paper.measuredFields[0] * 1.5f,
            (y - paper.measuredFields[1]).toFloat(),
            paper.barline
        )
        // Advancing happens after every stroke, because all the strokes above read the current
        // nc.x and nc.y.
        nc.incrementXY(frame, paper)
        return
    }

    override fun save(): String {
        // Articulation is stored by ordinal, so reordering the Articulation constants changes how
        // stored strings read back.
        return "0>" + name + ">[" + -9 + "]>[" + octave + "]>" + articulation.ordinal
    }
}
