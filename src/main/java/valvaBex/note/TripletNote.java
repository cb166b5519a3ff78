/*
 * Groups two or three notes and rests under a bracket marked "3". One constructor takes the
 * members directly; the other builds them from a type code and a total length, with every pitched
 * member at name 0, octave 4, which RegularNote wraps to name 12, octave 3. drawNote draws each
 * member in turn and tracks how far the pitched members' stems reach, to place the bracket above
 * or below. It splits the bracket when the spacer moves to a new row mid-triplet. save writes a
 * header followed by each member's own saved line, separated by commas.
 */
package valvaBex.note;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.graphics.Canvas;

import valvaBex.DrawingDataBox;
import valvaBex.DrawingNoteSpacer;
import valvaBex.note.regularNote.Draw;

public class TripletNote implements Note{
    public Note[] notes;
    public final int type;
    public int length;
    
    public TripletNote(int type,int length,Note...notes){
        this.type=type;
        this.length=length;
        this.notes=notes;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone is given the same notes array reference as this note.
        return new TripletNote(type, length, notes);
    }
    
    public TripletNote(int type,int length){
        // Members get half the given length, so lengths 0 and 1 give 0, which is logged with the
        // type when a reporter exists and then throws. Example: length 8 gives members of 4, while
        // types 1, 2 and 8 to 11 use the full 8 for one member.
        int noteLength=length/2;
        if(noteLength==0){
            CrashReporterInt reporter = CrashReporter.reporter;
            if(reporter!=null)
                reporter.log("triplet note length:"+length);
            CrashReporterInt reporter1 = CrashReporter.reporter;
            if(reporter1!=null)
                reporter1.log("triplet note type:"+type);
            throw(new IndexOutOfBoundsException("Cant have triplet note of size 0"));
            }
        this.type=type;
        this.length=length;
        switch(type){
            case 0://qqq
                notes= new RegularNote[]{new RegularNote(noteLength,0,4),new RegularNote(noteLength,0,4),new RegularNote(noteLength,0,4)};
                break;
            case 1://qq.
                notes= new RegularNote[]{new RegularNote(length,0,4),new RegularNote(noteLength,0,4)};
                break;
            case 2://.qq
                notes= new RegularNote[]{new RegularNote(noteLength,0,4),new RegularNote(length,0,4)};
                break;
            case 8://~~q
                notes= new Note[]{new RestNote(length) ,new RegularNote(noteLength,0,4) };
                break;
            case 9:
                notes= new Note[]{new RegularNote(length,0,4),new RestNote(noteLength)};
                break;
            case 10:
                notes= new Note[]{new RestNote(noteLength),new RegularNote(length,0,4) };
                break;
            case 11://q~~
                notes= new Note[]{new RegularNote(noteLength,0,4), new RestNote(length) };
                break;
            case 3://r~~
                notes= new Note[]{new RestNote(noteLength), new RegularNote(noteLength,0,4),new RegularNote(noteLength,0,4)};
                break;
            case 4://~r~
                notes= new Note[]{new RegularNote(noteLength,0,4),new RestNote(noteLength),new RegularNote(noteLength,0,4)};
                break;
            case 5://~~r
                notes= new Note[]{new RegularNote(noteLength,0,4),new RegularNote(noteLength,0,4), new RestNote(noteLength)};
                break;
            case 6://rr~
                notes= new Note[]{new RestNote(noteLength),new RestNote(noteLength),new RegularNote(noteLength,0,4)};
                break;
            case 7://~rr
                notes= new Note[]{new RegularNote(noteLength,0,4),new RestNote(noteLength),new RestNote(noteLength)};
                break;

        }
    }
    

    @Override
    public void drawNote(Canvas c, DrawingDataBox dataBox, DrawingNoteSpacer drawSpacer) {
        int startX = drawSpacer.x;
        int startY = drawSpacer.y;
        // largestY tracks the highest point (smallest y) and smallestY the lowest point reached by
        // pitched members, stems included; other members are drawn but not measured.
        int largestY=Integer.MAX_VALUE;
        int smallestY=0;
        for(int i =0;i<notes.length;i++){
            notes[i].drawNote(c, dataBox, drawSpacer);
            // Only members reporting type 0 are measured, and they are cast to RegularNote.
            if(notes[i].getType()==0){
                int noteY = dataBox.key.reCalcNote(((RegularNote)notes[i]).name, ((RegularNote)notes[i]).octave, dataBox.tracks.get(drawSpacer.track),drawSpacer.index, dataBox);     
                // When stemDirection returns true the reach extends fields[4] above noteY;
                // otherwise it extends fields[4] below.
                if(Draw.stemDirection(((RegularNote)notes[i]), dataBox,drawSpacer.track, drawSpacer.index)){
                    if((noteY-dataBox.getMeasuredFields()[4])<largestY)
                        largestY=noteY-dataBox.getMeasuredFields()[4];
                    if(noteY>smallestY)
                        smallestY=noteY;
                }
                else{
                    if((noteY+dataBox.getMeasuredFields()[4])>smallestY)
                        smallestY=noteY+dataBox.getMeasuredFields()[4];
                    if(noteY<largestY)
                        largestY=noteY;
                    
                }
            }
        }
        boolean above;
        int yAtStem;
        // If the highest reach is closer to the top than fields[4], the bracket goes below at the
        // lowest reach; otherwise it goes above at the highest.
        if(largestY<dataBox.getMeasuredFields()[4]){
            above=false;
            yAtStem=smallestY;
        }
        else{
            above=true;
            yAtStem=largestY;
        }
        // A changed y means drawing the members moved the spacer to another row. The bracket is
        // then drawn in two pieces: from startX to the canvas's right edge on the first row, and
        // from x 0 to the current x on the new row, each with an end hook.
        if(startY!=drawSpacer.y){
            float yend=drawSpacer.y+yAtStem;
            float ystart=startY+yAtStem;
            // nubLength lifts the "3" by fields[2] above the bracket or drops it fields[4] below;
            // direction turns the hooks up (-1) or down (1).
            int nubLength=above?dataBox.getMeasuredFields()[2]:-dataBox.getMeasuredFields()[4];
            c.drawText("3", ((c.getWidth()+startX)/2), (ystart-nubLength), dataBox.barline);
            int direction=(above?-1:1);
            
            //partial beam from prevMeasure
            c.drawLine(startX-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[1]*direction), c.getWidth(), ystart+(dataBox.getMeasuredFields()[1]*direction), dataBox.barline);
            //beam from 0 to this note start
            c.drawLine(0, yend+(dataBox.getMeasuredFields()[1]*direction), drawSpacer.x, yend+(dataBox.getMeasuredFields()[1]*direction), dataBox.barline);

            c.drawLine(startX-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[1]*direction), startX-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[0]*direction), dataBox.barline);
            c.drawLine(drawSpacer.x, yend+(dataBox.getMeasuredFields()[1]*direction), drawSpacer.x, yend+((dataBox.getMeasuredFields()[0]*direction)), dataBox.barline);
        }
       
        else{
            float ystart=startY+yAtStem;
            int nubLength=above?dataBox.getMeasuredFields()[2]:-dataBox.getMeasuredFields()[4];
            // On one row the "3" is centred between start and end and shifted left by fields[1].
            // The bracket with its two end hooks spans startX to the current x, both also offset
            // left by fields[1].
            c.drawText("3", (((drawSpacer.x+startX)/2)-dataBox.getMeasuredFields()[1]), (ystart-nubLength), dataBox.barline);
            int direction=(above?-1:1);
            c.drawLine(startX-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[1]*direction), drawSpacer.x-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[1]*direction), dataBox.barline);

            c.drawLine(startX-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[1]*direction), startX-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[0]*direction), dataBox.barline);
            c.drawLine(drawSpacer.x-dataBox.getMeasuredFields()[1], ystart+(dataBox.getMeasuredFields()[1]*direction), drawSpacer.x-dataBox.getMeasuredFields()[1], ystart+((dataBox.getMeasuredFields()[0]*direction)), dataBox.barline);
        }
    }
    @Override
    public void drawTiedNote(Canvas c, DrawingDataBox dataBox, DrawingNoteSpacer drawSpacer, int length, boolean calledFromPrevMeasure) {
        // Draws only the first member; drawing leaves the song unchanged.
        notes[0].drawNote(c, dataBox, drawSpacer);
    }

    
    
    @Override
    public int getLength() {
        return(length);
    }

    @Override
    public String save() {
        // Example: type 0 with length 8 saves as "8>0>-7>0>0," followed by its three member lines
        // joined by commas. Unlike regular and rest lines, the name and octave fields here are not
        // bracketed.
        String ret=String.valueOf(length)+">0>"+(-7)+">0>"+type+",";
        for(int i=0;i<notes.length;i++){
            if(i>0)
                ret=ret+",";
            ret+=notes[i].save();
        }
        return(ret);
    }

    @Override
    public int getType() {
        return -7;
    }
    
}
