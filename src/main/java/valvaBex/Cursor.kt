/*
 * Tracks an editing cursor over a staff as three observable positions: track, measure and note
 * index. It also tracks whether a note was hit, plus the x position of a click that found no note.
 * Each position lives in a MutableLiveData, exposed for observers through read-only LiveData
 * views. setCursorFound, setCursorNotFound and setCursorTrackAndIndex each update a different
 * subset of this state. The value-returning accessors assume no position was ever set to null.
 * drawCursor paints a filled bar spanning the staff height.
 */
package valvaBex

import Analytics.CrashReporter
import android.graphics.Canvas
import android.graphics.Paint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class Cursor(val topOfStaff: Float,
             val bottomOfStaff: Float, @JvmField val measureMetaViewWidth:Int) {

    /**
     * All three LiveData start at 0, so the !! accessors below never see null unless null is
     * stored.
     */
    val tracIndex:MutableLiveData<Int> = MutableLiveData(0)
    @JvmField val track:LiveData<Int> = tracIndex

    val mesIndex:MutableLiveData<Int> = MutableLiveData(0)
    var measure:LiveData<Int> = mesIndex

    val index:MutableLiveData<Int> = MutableLiveData(0)

    val paint: Paint = Paint().apply {
        color = 0xFF660166.toInt()
        style = Paint.Style.FILL

    }

    @JvmField var found:Boolean = false

    fun setCursorFound(trackIndexSet:Int, measureIndexSet:Int, noteIndexSet:Int){
        // Frame 1 of a fresh exception's stack trace is the caller of this method, so the log
        // records who moved the cursor.
        val logMsg = "set cursor: Track[${trackIndexSet}].notes.get[${noteIndexSet}]; measure:${measureIndexSet}"+
                " by:${Exception().stackTrace[1]}"
        CrashReporter.reporter?.log(logMsg)
        setTrackIndex(trackIndexSet)
        setMeasureIndex(measureIndexSet)
        index.value = noteIndexSet
        found = true
    }

    fun getTrackIndex():Int{
        return track.value!!
    }

    fun getMeasureIndex():Int{
        return measure.value!!
    }

    fun getNoteIndex():Int{
        return index.value!!
    }

    val trackIndex: Int @JvmName("trackIndexValue") get() = getTrackIndex()
    val measureIndex: Int @JvmName("measureIndexValue") get() = getMeasureIndex()
    val noteIndex: Int @JvmName("noteIndexValue") get() = getNoteIndex()

    var xClick = 0

    /**
     * The note index is left as it was, while xClick keeps the tapped position for later use.
     */
    fun setCursorNotFound(track:Int, meseasure:Int, xClick:Int){
        found = false
        setTrackIndex(track)
        setMeasureIndex(meseasure)
        this.xClick = xClick
    }

    /**
     * Unlike the other two setters, this one leaves found and xClick untouched.
     */
    fun setCursorTrackAndIndex(trackSet:Int, indexSet:Int, measureSet:Int){
        setTrackIndex(trackSet)
        index.value = indexSet
        setMeasureIndex(measureSet)
    }

    fun setTrackIndex(value:Int){
        // Writing only on a change keeps observers from being notified when the track stays the
        // same.
        if(track.value != value)
            tracIndex.value = value
    }

    fun setMeasureIndex(value: Int){
        if(measure.value != value){
            // The negative check runs only when the value differs from the current one.
            if (value < 0)
                throw Exception("measure index cant be negative")
            mesIndex.value = value
        }
    }

    fun drawCursor(canvas: Canvas, x: Int, drawingDataBox: DrawingDataBox) {
        // Entry 2 of measuredFields shifts the bar right of x, and entry 13 sets its width. For
        // example, x=100, entry 2 = 5 and entry 13 = 12 give a bar from 105 to 117.
        val lx = (x+drawingDataBox.measuredFields[2]).toFloat()
        val rx = lx + drawingDataBox.measuredFields[13]
        canvas.drawRect(lx, topOfStaff, rx, bottomOfStaff, paint)
    }

    override fun toString():String{
        val aStringBuilder = StringBuilder("Cursor: found:")
        aStringBuilder.append(found)
        aStringBuilder.append(", track:")
        // track and measure are printed raw and may show null, while the note index goes through
        // getNoteIndex and throws if it is null.
        aStringBuilder.append(track.value)
        aStringBuilder.append(", measure:")
        aStringBuilder.append(measure.value)
        aStringBuilder.append(", index:")
        aStringBuilder.append(getNoteIndex())
        return  aStringBuilder.toString()
    }
}
