/*
 * Draws a key signature as a run of sharps or flats, using the key index of the previous key
 * change in the measure metadata. Each accidental moves nc.x one measuredFields[0] step right and
 * alternates between two vertical rows. The saved start position is restored afterwards.
 */
package com.norraNo.beta.measureListView.trackAdapter.measureMetaViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import valvaBex.RepeatsTimeTempoAndKeyChanges

class KeySignatureView : MeasureMetaViewBase {
    /**
     * Index 6 means no accidentals; a key below 6 gives 6 - key sharps, and a key above 6 gives
     * key - 6 flats.
     */
    private var key = 0

    constructor(c: Context, attr: AttributeSet) : super(c, attr)

    override fun drawStuff(canvas: Canvas) {
        // 6 is the key without sharps or flats
        if (key == 6) return
        val x = nc.x
        val y = nc.y
        var yMove: Int
        val type: Int
        if (key < 6) {
            type = 0
            yMove = data.measuredFields[6] + data.measuredFields[1]
            // Key 3 gives 3 sharps: one on the yMove row, then one on the y2 row, then a third on
            // the yMove row one measuredFields[0] lower, each at the next x step.
            var sharpNumber = 6 - key
            var y2 = data.measuredFields[5]
            while (sharpNumber > 0) {
                RepeatsTimeTempoAndKeyChanges.drawAccedental(canvas, 0, type, nc.x, nc.y + yMove, data)
                yMove = yMove + data.measuredFields[0]
                nc.x += data.measuredFields[0]
                sharpNumber--
                val startX = nc.x
                if (sharpNumber > 0) {
                    RepeatsTimeTempoAndKeyChanges.drawAccedental(canvas, 0, type, startX, nc.y + y2, data)
                    nc.x += data.measuredFields[0]
                    y2 += data.measuredFields[0]
                    sharpNumber--
                }
            }
        } else  //flat
        {

            type = 2
            yMove = data.measuredFields[5] + data.measuredFields[1]
            var flatNumber = key - 6
            var y2 = data.measuredFields[4]
            while (flatNumber > 0) {
                RepeatsTimeTempoAndKeyChanges.drawAccedental(canvas, 11, type, nc.x, nc.y + y2, data)
                y2 -= data.measuredFields[0]
                nc.x += data.measuredFields[0]
                flatNumber--
                if (y2 < data.measuredFields[3] + data.measuredFields[0]) {
                    y2 = data.measuredFields[5] + data.measuredFields[3]
                }
                if (flatNumber > 0) {
                    RepeatsTimeTempoAndKeyChanges.drawAccedental(canvas, 11, type, nc.x, nc.y + yMove, data)
                    nc.x += data.measuredFields[0]
                    yMove -= data.measuredFields[0]
                    flatNumber--
                }
            }
        }
        // restore the starting position
        nc.x = x
        nc.y = y
        nc.incrementXY(canvas, data, data.measuredFields[5], true)
    }


    override val orderInMeasureMetas: Int
        get() = keySignatureOrderInMeasureMetas

    override val debugColor: Int
        get() = Color.GREEN

    /**
     * Shown only on measures where containsKeyChange returns something other than -1.
     */
    override val shouldBeVisible: Boolean
        get() = data.measureMetaData.containsKeyChange(measure) != -1

    override fun dataSet() {
        key = data.measureMetaData.getPreviousKeyChange(measure)
    }
}
