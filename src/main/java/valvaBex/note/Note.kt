/*
 * Common contract for score items: each writes itself with save, draws itself at the spacer's
 * position with drawNote, and reports a length and a type code. drawTiedNote has a default that
 * draws nothing and only sends an error report through CrashReporter.
 */
package valvaBex.note

import Analytics.CrashReporter
import android.graphics.Canvas
import valvaBex.DrawingDataBox
import valvaBex.DrawingNoteSpacer

interface Note {
    fun save(): String
    fun drawNote(frame: Canvas, paper: DrawingDataBox, nc: DrawingNoteSpacer)

    val length: Int
    val type: Int
    /**
     * When CrashReporter.reporter is null, the ?. call skips the report, so the default does
     * nothing at all.
     */
    fun drawTiedNote(frame: Canvas, paper: DrawingDataBox, nc: DrawingNoteSpacer, length: Int, calledFromPrevMeasure: Boolean) {
        CrashReporter.reporter?.sendDefaultErrorReport(
            "cannot tie measures", "note index:${nc.index}",
            "note track:" + nc.track,
            "measured measure:" + paper.getTrack(nc.track).measure,
            "class:" + javaClass.canonicalName
        )
    }
}
