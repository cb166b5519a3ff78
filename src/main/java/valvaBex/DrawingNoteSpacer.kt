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

    // Passes incrementor as the space width and always asks for the cursor work.
    fun incrementXY(frame: Canvas, data: DrawingDataBox) =incrementXY(frame,data,incrementor,true)
    abstract fun incrementXY(frame: Canvas, data: DrawingDataBox, spaceWidth: Int, addNoteToNextRow: Boolean): Boolean

}
