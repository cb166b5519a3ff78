/*
 * A text label drawn at the spacer position that takes no time (length 0) and cannot be tied; it
 * saves with name marker [-8] and the text in the last field.
 */
package valvaBex.note;

import android.graphics.Canvas;

import valvaBex.DrawingDataBox;
import valvaBex.DrawingNoteSpacer;

public class TextNote implements Note{
    public final String text;
    
    
    public TextNote(String text){
        // '>' and ',' separate fields in the saved note and triplet formats, so text containing
        // either is refused.
        if(text.contains(">") || text.contains(","))
            throw(new IndexOutOfBoundsException("text contains bad character:"+text));
        this.text=text;        
    }
@Override
    public Object clone() throws CloneNotSupportedException {
        return new TextNote(text);
    }

@Override
    public void drawNote(Canvas c, DrawingDataBox dataBox, DrawingNoteSpacer drawSpacer) {
        // The text is offset left by measured field 3 and down by fields 7 plus 0; the spacer then
        // advances past it.
        c.drawText(text, drawSpacer.x-((dataBox.getMeasuredFields())[3]), drawSpacer.y+(dataBox.getMeasuredFields())[7]+(dataBox.getMeasuredFields())[0], dataBox.bars);
        drawSpacer.incrementXY(c, dataBox);
    }

@Override
    public void drawTiedNote(Canvas c, DrawingDataBox dataBox, DrawingNoteSpacer drawSpacer, int length, boolean calledFromPrevMeasure) {
        throw(new IndexOutOfBoundsException("cant tie a text note"));
    }

@Override
    public String save() {
        return("0>0>[-8]>[0]>"+text);
    }

@Override
    public int getLength() {
        return(0);
    }

@Override
    public int getType() {
            return -8;
    }
    
}
