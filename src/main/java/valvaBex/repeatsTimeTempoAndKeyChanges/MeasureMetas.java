/*
 * Holds per-measure settings (index, repeat bits, time and key signature bytes, tempo change),
 * either from a comma-separated string or with defaults for a bare index, and prints them in a
 * compact form.
 */
package valvaBex.repeatsTimeTempoAndKeyChanges;

import valvaBex.TimeSignatures;

public class MeasureMetas {

    public static final byte timeSignature_fourOverFour = TimeSignatures.createTimeSignatureByte(4,4);

    public int measureIndex;

    public byte repeats = 0;

    public byte timeSignature = (byte) 0;

    /**
     * -1 means no key change; toString omits the key then.
     */
    public byte keySignature = (byte) -1;

    public int tempoChange = 0;


    /**
     * Expects at least five comma-separated integers in this order; fewer fields or non-numeric
     * text throw, and values outside the byte range wrap, e.g. 200 becomes -56.
     */
    public MeasureMetas(String metaStr){
        String[] fields = metaStr.split(",");
        measureIndex = Integer.parseInt(fields[0]);
        repeats = (byte) Integer.parseInt(fields[1]);
        timeSignature = (byte) Integer.parseInt(fields[2]);
        keySignature = (byte) Integer.parseInt(fields[3]);
        tempoChange = Integer.parseInt(fields[4]);

    }

    public String toString(){
        String retVal = "{class:MeasureMetas";
        retVal+=", mesIndex:"+measureIndex;
        // bit 2: open repeat
        if((repeats & 2)==2){
            retVal+=",openRepeat";
        }
        retVal+=",time:"+timeSignature;
        if(keySignature!=-1){
            retVal+=",key:"+keySignature;
        }
        if(tempoChange!=0){
            retVal+=",tempo:"+tempoChange;
        }

        // bit 1: close repeat
        if((repeats & 1)==1){
            retVal+=",closeRepeat";
        }

        retVal+="}";
        return retVal;
    }

    public MeasureMetas(int mIndex){
        measureIndex = mIndex;
    }
}
