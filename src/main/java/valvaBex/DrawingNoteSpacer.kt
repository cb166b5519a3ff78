package valvaBex

import android.graphics.Canvas

abstract class DrawingNoteSpacer
{
    @JvmField var index = 0
    @JvmField var x =  0
    @JvmField var track =  0
    @JvmField var y =  0

    @JvmField var measureNumber = 0
    @JvmField var incrementor:Int = 0

    // Passes incrementor as the staff and always requests the xy update.
    fun incrementXY(frame: Canvas, data: DrawingDataBox) =incrementXY(frame,data,incrementor,true)
    abstract fun incrementXY(frame: Canvas, data: DrawingDataBox, staff: Int, xy: Boolean): Boolean

}
