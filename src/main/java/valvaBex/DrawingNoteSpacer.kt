package valvaBex

import android.graphics.Canvas

abstract class DrawingNoteSpacer
{
    var index = 0
    var x =  0
    var track =  0
    var y =  0

    var measureNumber = 0
    var incrementor:Int = 0

    // Passes incrementor as the staff and always requests the xy update.
    fun incrementXY(frame: Canvas, data: DrawingDataBox) =incrementXY(frame,data,incrementor,true)
    abstract fun incrementXY(frame: Canvas, data: DrawingDataBox, staff: Int, xy: Boolean): Boolean

}
