/*
 * Holds one pitched note or chord with length, accidental, pitch name, octave and articulation,
 * and converts it to and from a single '>'-separated text line. save writes the primary pitch and
 * any chord pitches in brackets joined by dots, and initializeFromString reads that same layout
 * back, so the two must change together. drawNote hands rendering to the regularNote Draw helper
 * and records where it drew. drawTiedNote draws the note, then a tie whose span it works out from
 * measure metadata and the NoteDrawerHelper cursor.
 */
package valvaBex.note;

import android.graphics.Canvas;
import android.graphics.Point;

import com.norraNo.beta.measureListView.trackAdapter.measureView.NoteDrawerHelper;

import java.util.ArrayList;

import valvaBex.DrawingDataBox;
import valvaBex.DrawingNoteSpacer;
import valvaBex.MeasureData;
import valvaBex.note.regularNote.Draw;
import valvaBex.note.regularNote.NoteNames;

public class RegularNote implements Note{
    /**
     * Articulation is saved and loaded by ordinal, so reordering or inserting constants changes
     * how saved notes load.
     */
    public static enum Articulation{none,stacatto,legatto,accent,rooftop,fermatta,sfortzandoPiano, arpeggiate, stacattisimo, mordent,tie};
        
    public int name;
    public int octave;
    public int length;
    public int accedental;
    public RegularNote.Articulation articulation;

    /**
     * Extra pitches stacked on the primary name and octave; null when the note is a single pitch.
     */
    public int[][] chord; // chord[i][0] is name, chord[i][1] octave
    
    /**
     * Set by drawNote to the spacer position; stays at -100 until the note is first drawn.
     */
    public int lastDrawnX = -100;
    public int lastDrawnY = -100;

/**
 * construct with length, name, and octave. The name is wrapped into 1..12,
 * shifting the octave accordingly.
 */
public RegularNote(int length,int name,int octave){
    articulation=Articulation.none;
    this.length=length;
    this.name=name;
    this.octave=octave;
    // Example: name 14 with octave 4 becomes name 2, octave 5; name 0 with octave 4 becomes name
    // 12, octave 3.
    while(this.name<1){
        this.name+=12;
        this.octave--;
        }
    while(this.name>12){
        this.name-=12;
        this.octave++;
        }
    }
/**
 * Each call grows chord by one row, copying the existing row references into a new array and
 * appending the new pitch; duplicate pitches are kept.
 */
public void addChord(int name,int octave){
    if(chord!=null){
        int[][] temp= new int[chord.length+1][];
        for(int i=0;i<chord.length;i++)
            temp[i]=chord[i];
        temp[chord.length]=new int[]{name,octave};
        chord=null;
        chord=temp;
        }
    else{
        chord = new int[1][];
        chord[0]= new int[]{name,octave};
        }
    }
    
/**
 * Unlike the three-argument constructor, this one stores name as given without wrapping it into
 * 1..12.
 */
public RegularNote(int length,int accedental,int name,int octave,Articulation articulation){
    this.length=length;
    this.accedental=accedental;
    this.name=name;
    this.octave=octave;
    this.articulation = articulation;
    }
public RegularNote(int length,int name,int octave,Articulation articulation){
    // Rejects negative length; accedental is left at 0 and name is not wrapped.
    if(length<0)
        throw(new IndexOutOfBoundsException("length cannot be negative"));
    this.length=length;
    this.name=name;
    this.octave=octave;
    this.articulation=articulation;
    }    
    
    public RegularNote(RegularNote rn){
        this.length=rn.length;
        this.accedental=rn.accedental;
        this.name=rn.name;
        this.octave=rn.octave;
        this.articulation = rn.articulation;
        // Chord rows are rebuilt through addChord, so the copy gets its own chord arrays.
        if(rn.chord != null)
            for(int[] c : rn.chord)
                addChord(c[0], c[1]);
    }
    public static Note initializeFromString(ArrayList<String> lines){
       
        // Removes the first line from the caller's list, so each call consumes exactly one note
        // entry.
        String[] items= lines.remove(0).split(NoteDivider);
        // [0] length
        // [1] accedental
        // [2] note names [#.#.#]
        // [3] note octaves [#.#.#]
        // [4] articulation
        
        int retLength = Integer.parseInt(items[0]);
                
        int retAcc = Integer.parseInt(items[1]);
        
        int articulationNum= Integer.parseInt(items[4]);
        
        String[] noteItemsName= {items[2]};
        String[] noteItemsOctave= {items[3]};
        // Bracketed fields such as "[5.9]" and "[4.4]" split on dots into parallel name and octave
        // arrays; an unbracketed field is read as one value.
        if(items[2].contains("[")){
            noteItemsName= items[2].substring(items[2].indexOf('[')+1,items[2].indexOf(']')).split("\\.");
            noteItemsOctave= items[3].substring(items[3].indexOf('[')+1,items[3].indexOf(']')).split("\\.");
            }
        // A negative first name, as rest lines ([-1]) and text lines ([-8]) carry, is rejected
        // with NumberFormatException. Example: "4>0>[5.9]>[4.4]>0" gives name 5, octave 4,
        // articulation none and chord entry {9,4}.
        if(Integer.parseInt(noteItemsName[0])>-1){
        // An articulation number outside the enum range throws ArrayIndexOutOfBoundsException from
        // values().
        RegularNote retNote = new RegularNote(retLength, retAcc, Integer.parseInt(noteItemsName[0]), Integer.parseInt(noteItemsOctave[0]), Articulation.values()[articulationNum]);
        for(int i =1; i<noteItemsName.length;i++)
            retNote.addChord(Integer.parseInt(noteItemsName[i]), Integer.parseInt(noteItemsOctave[i]));
        return retNote;            
            }
        else{
            NumberFormatException e = new NumberFormatException("failed to parse note of type:"+noteItemsName[0]);
            throw(e);
        }
    }
@Override
    public void drawNote(Canvas c, DrawingDataBox dataBox,DrawingNoteSpacer drawSpacer){
        lastDrawnX = drawSpacer.x;
        lastDrawnY = drawSpacer.y;
        
        Draw.draw(c, dataBox, drawSpacer, length, this);
    }
@Override
    public void drawTiedNote(Canvas c, DrawingDataBox dataBox,DrawingNoteSpacer drawSpacer,int length,boolean calledFromPrevMeasure){
        float startX=drawSpacer.x;
        float startY=drawSpacer.y;
        // When not called from the previous measure and the cursor is found, the measure number is
        // raised by one only for the Draw.draw call and then restored. Afterwards, if the cursor
        // sits on this track, note and measure, it is moved to the next measure.
        int measureNumResets = drawSpacer.measureNumber;
        // draw small
        if(!calledFromPrevMeasure)
            if(((NoteDrawerHelper)drawSpacer).cursor.found)
                drawSpacer.measureNumber=measureNumResets+1;
        float yHeight = Draw.draw(c, dataBox, drawSpacer, length, this);
        
        //reset measure number
        if(!calledFromPrevMeasure)
            drawSpacer.measureNumber=measureNumResets;
        
        // if we have not passed the cursor on the real measure, move cursor to first note
        if(!calledFromPrevMeasure)
            if(((NoteDrawerHelper)drawSpacer).cursor.found)
                if(((NoteDrawerHelper)drawSpacer).cursor.track.getValue()==drawSpacer.track)
                    if(((NoteDrawerHelper)drawSpacer).cursor.getNoteIndex()==drawSpacer.index)
                        if(((NoteDrawerHelper)drawSpacer).cursor.getMeasureIndex()==drawSpacer.measureNumber)
                            ((NoteDrawerHelper)drawSpacer).cursor.setMeasureIndex(drawSpacer.measureNumber+1);

        
        // One note slot is the widest measure's width in bars times the bar width, divided by this
        // track's note count in the chosen measure. Example: 4 × 30 = 120 over 3 notes gives 40.
        // When called from the previous measure, measure data is taken from one index earlier.
        int widthOfBar = dataBox.getMeasuredFields()[5];
        MeasureData mesData = ((NoteDrawerHelper)drawSpacer).mesData.get(drawSpacer.measureNumber+((calledFromPrevMeasure)?-1:0));
        int largestMeasureWidth = mesData.getLargestMeasureWidth();
        int measureNum =drawSpacer.measureNumber;
        int barsWorthOfTotalSpace = largestMeasureWidth * widthOfBar;        
        int scaledWidth = barsWorthOfTotalSpace/mesData.getTrackAtMeasure(drawSpacer.track).getNoteCount();
        
        int measureMetaSymbolWidth = ((NoteDrawerHelper)drawSpacer).cursor.measureMetaViewWidth;
        float endX;
        // Continuing from the previous measure, the tie ends at this note and starts one slot
        // back. It moves further left by one symbol width for a close repeat on the previous
        // measure, and for a time change, key change or open repeat on this one.
        if(calledFromPrevMeasure){
            endX=startX;
            startX-=scaledWidth;
            if(dataBox.measureMetaData.containsCloseRepeat(measureNum-1))
                startX-= measureMetaSymbolWidth;
            if(dataBox.measureMetaData.containsTimeChange(measureNum)!=0)
                startX-= measureMetaSymbolWidth;
            if(dataBox.measureMetaData.containsKeyChange(measureNum)!=-1)
                startX-= measureMetaSymbolWidth;
            if(dataBox.measureMetaData.containsOpenRepeat(measureNum))
                startX-= measureMetaSymbolWidth;
            }
        else{
            // Otherwise the tie runs one spacer increment to the right. It widens by one symbol
            // width for a close repeat here and for a time change (non-zero), key change (not -1)
            // or open repeat on the next measure.
            endX=startX+drawSpacer.incrementor;
            if(dataBox.measureMetaData.containsCloseRepeat(measureNum))
                endX+= measureMetaSymbolWidth;
            if(dataBox.measureMetaData.containsTimeChange(measureNum+1)!=0)
                endX+= measureMetaSymbolWidth;
            if(dataBox.measureMetaData.containsKeyChange(measureNum+1)!=-1)
                endX+= measureMetaSymbolWidth;
            if(dataBox.measureMetaData.containsOpenRepeat(measureNum+1))
                endX+= measureMetaSymbolWidth;
            }
        // Both tie ends sit at the same height: startY plus the offset returned by Draw.draw.
        Point p1=new Point((int)startX,(int)(startY+yHeight));
        Point p2=new Point((int)endX,(int)(startY+yHeight));
        Draw.drawTie(c, p1, p2,dataBox);
        }
@Override
    public int getLength() {
        return length;
        }
    /*
    format
        
        length>accral>noteName>octave>articulationNum
    */

    private final static String NoteDivider=">";
@Override
    public int getType() {
        // Type 0 marks a regular note; TripletNote checks it before casting members to
        // RegularNote.
        return 0;
        }
@Override
    public String save() {
        // Example: length 4, accidental 0, name 5, octave 4, chord {9,4} and articulation none
        // give "4>0>[5.9]>[4.4]>0"; without a chord the brackets hold one value.
        if(chord==null)
            return(length+NoteDivider+accedental+NoteDivider+"["+name+"]"+NoteDivider+"["+octave+"]"+NoteDivider+articulation.ordinal());
        else{
            String retNames="["+name;
            String retOctaves="["+octave;
            for(int i =0; i<chord.length;i++){
                retNames+="."+chord[i][0];
                retOctaves+="."+chord[i][1];
                }
            return(length+NoteDivider+accedental+NoteDivider+retNames+"]"+NoteDivider+retOctaves+"]"+NoteDivider+articulation.ordinal());
            }
        }
    public String toString(){
        return("Regular Note={ name:"+NoteNames.noteStepString(name)+", octave:"+octave+", length:"+length+'}');
        }
@Override
    public Note clone() {
        return(new RegularNote(this));
        }
}
