/*
 * Represents a rest of a given length: it draws a rest glyph at the spacer position and then
 * advances the spacer. It saves as a line whose name field is [-1], so RegularNote's parser
 * rejects it.
 */
package valvaBex.note;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.graphics.Canvas;

import valvaBex.DrawingDataBox;
import valvaBex.DrawingNoteSpacer;
import valvaBex.note.restNote.Draw;

public class RestNote implements Note {

 public int length;

public RestNote(int length){
    setLength(length);
    }
@Override
public Object clone() throws CloneNotSupportedException {
    return new RestNote(length);
}

@Override
    public void drawNote(Canvas c,DrawingDataBox dataBox,DrawingNoteSpacer drawSpacer) {

        Draw.drawRest(c,drawSpacer.x,drawSpacer.y,dataBox,this.length);
        drawSpacer.incrementXY(c, dataBox);
        }
@Override
    public void drawTiedNote(Canvas c, DrawingDataBox dataBox, DrawingNoteSpacer drawSpacer, int length, boolean calledFromPrevMeasure){
        // Draws with the length passed in, not the stored field.
        Draw.drawRest(c, drawSpacer.x, drawSpacer.y, dataBox, length);
        drawSpacer.incrementXY(c, dataBox);
        }
@Override
    public int getLength() {
        return(length);
        }
@Override
    public String save() {
        // Example: length 8 saves as "8>0>[-1]>[0]>0".
        return(length+">0>[-1]>[0]>0");
        }    
@Override
    public int getType() {
        return -1;
        }
    public void setLength(int length){
        // Lengths above 128 are reported when a reporter is set but are still stored. Zero throws,
        // and negative lengths are logged and then throw, leaving the old length in place.
        if(length>128){
            CrashReporterInt reporter = CrashReporter.reporter;
            if(reporter!=null)
                reporter.sendDefaultErrorReport("set note length too long",new String[]{"rest length:"+length});
            }
        if(length==0)
            throw(new IndexOutOfBoundsException("cannot have empty rest. length == 0"));
        if(length<0){
            CrashReporterInt reporter = CrashReporter.reporter;
            if(reporter!=null)
                reporter.log("negative rest length:"+length);
            throw(new IndexOutOfBoundsException("negative rest length error"));
            }
        else
            this.length=length;
        }    
}
