package valvaBex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import valvaBex.repeatsTimeTempoAndKeyChanges.MeasureMetas;

/**
 * List of per-measure metas. The entry for measure 0 carries the starting time, key and tempo that
 * later lookups fall back to.
 */
public class RepeatsTimeTempoAndKeyChanges extends ArrayList<MeasureMetas> {
    /**
     * Linear search that returns the first entry with that index, or null when the measure has no
     * metas.
     */
    public final MeasureMetas getMeta(int measureNum) {
        for (int x = 0; x < size(); x++) {
            MeasureMetas m = get(x);
            if (m.measureIndex == measureNum) return m;
        }
        return null;
    }

    /**
     * Always starts with a measure 0 entry so the previous-change lookups find a base value.
     */
    public RepeatsTimeTempoAndKeyChanges(){
        MeasureMetas init = new MeasureMetas(0);
        init.timeSignature = MeasureMetas.timeSignature_fourOverFour; // default
        init.keySignature = 6; // default
        init.tempoChange = 120;  // default
        add(init);
    }

    /**
     * clears this list and parses the string save into it
     * @param save
     */
    public void open(String save){
        clear();
        // Each "/" packet is one MeasureMetas, matching the format written by save.
        String[] saveByPacket = save.split("/");
        for(String single : saveByPacket) {
            add(new MeasureMetas(single));
        }
        // Measure 0 must exist and hold a time, key and tempo. Unset fields (0 for time and tempo,
        // -1 for key) get the constructor's defaults.
        MeasureMetas init = getMeta(0);
        if(init == null){
            init = new MeasureMetas(0);
            add(init);
        }
        if(init.timeSignature == 0){
            init.timeSignature = MeasureMetas.timeSignature_fourOverFour; // default
        }
        if(init.keySignature == -1){
            init.keySignature = 6; // default
        }
        if(init.tempoChange == 0){
            init.tempoChange = 120;  // default
        }
    }
    /**
     * @return text form of a list that describes time and tempo changes
     */
    public String save(){
        StringBuilder s = new StringBuilder();
        for(int x = 0; x < size(); x ++){
            if(x > 0)
                s.append("/");
            MeasureMetas m = get(x);
            // Field order must match the MeasureMetas(String) parser: index, repeats, time, key,
            // tempo.
            s.append(m.measureIndex + "," + m.repeats + "," + m.timeSignature + "," + m.keySignature + "," + m.tempoChange);
        }
        return s.toString();
    }

    /**
     * @param measureNum
     * @return true if the measure contains a close repeat.
     */
    public boolean containsCloseRepeat(int measureNum){
        MeasureMetas m = getMeta(measureNum);
        if(m == null) return false;
        // bit 1 marks a close repeat
        return (m.repeats & 1) == 1;
    }
    /**
     * @param measureNum
     * @return true if the measure contains an open repeat.
     */
    public boolean containsOpenRepeat(int measureNum){
        MeasureMetas m = getMeta(measureNum);
        if(m == null) return false;
        // bit 2 marks an open repeat
        return (m.repeats & 2) == 2;
    }
    /**
     * @param measureNum
     * @return key signature, or -1 if the measure has no metas
     */
    public int containsKeyChange(int measureNum){
        MeasureMetas m = getMeta(measureNum);
        // -1 here and 0 for tempo and time mirror the unset values a stored entry uses.
        if(m == null) return -1;
        return m.keySignature;
    }
    /**
     * @param measureNum
     * @return tempo at that measure
     */
    public int containsTempoChange(int measureNum){
        MeasureMetas m = getMeta(measureNum);
        if(m == null) return 0;
        return m.tempoChange;
    }
    /**
     * @param measureNum
     * @return time signature at that measure
     */
    public byte containsTimeChange(int measureNum){
        MeasureMetas m = getMeta(measureNum);
        if(m == null) return 0;
        return m.timeSignature;

    }


    public void setCloseRepeat(Context context, int measureNum, boolean yesClose) {
        MeasureMetas m = getMeta(measureNum);
        if(m == null) {
            m = new MeasureMetas(measureNum);
            add(m);
        }
        if(yesClose){
            // Bit value 1 is the close repeat and 2 the open repeat. "&= 2" clears only the close
            // bit, so the open bit survives.
            m.repeats |= 1;
        }else{
            m.repeats &= 2;
        }

        // Listeners are notified even when nothing changed.
        MusicEditsBroadcastReciever.Companion.sendMeasureEditedBroadcast(context, measureNum);
    }
    public void setOpenRepeat(Context context, int measureNum, boolean yesOpen) {
        MeasureMetas m = getMeta(measureNum);
        if(m == null) {
            m = new MeasureMetas(measureNum);
            add(m);
        }
        if(yesOpen){
            m.repeats |= 2;
        }else{
            // Keeps only the close bit.
            m.repeats &= 1;
        }

        MusicEditsBroadcastReciever.Companion.sendMeasureEditedBroadcast(context, measureNum);
    }
    public void setKeyChange(Context context, int measureNum, int keySignature){
        // -1 means remove the key change. Measure 0 must always keep a key.
        if(keySignature == -1 && measureNum == 0){
            //cant remove the key at the zero spot
            return;
        }
        // A key equal to the one already in effect is not stored. An existing entry at this
        // measure is left as it is.
        if(getPreviousKeyChange(measureNum) != keySignature) {
            // wrap the key index around the range 0..12; -1 is kept, so the change is removed
            keySignature = keySignature > 12? 0: keySignature;
            keySignature = keySignature < -1? 12: keySignature;
            MeasureMetas m = getMeta(measureNum);
            if(m == null) {
                m = new MeasureMetas(measureNum);
                add(m);
            }
            m.keySignature = (byte) keySignature;
        }

        MusicEditsBroadcastReciever.Companion.sendMeasureEditedBroadcast(context, measureNum);
    }
    public void setTimeChange(Context context, int measureNum, int timeNumerator){
        // 0 removes the time change, which measure 0 must keep.
        if(timeNumerator == 0 && measureNum == 0) return; //cant remove the time signature at the zero spot
        if(getPreviousTimeChange(measureNum) != timeNumerator) {
            MeasureMetas m = getMeta(measureNum);
            if(m == null) {
                m = new MeasureMetas(measureNum);
                add(m);
            }
            m.timeSignature = (byte)timeNumerator;
        }

        MusicEditsBroadcastReciever.Companion.sendMeasureEditedBroadcast(context, measureNum);
    }


    @Override
    public String toString(){
        return "{ class:repeatsTimeTempoAndKeyChanges, metas:" + super.toString() + "}";
    }
    /**
     * Walks indices down from measureNum and returns the nearest key, whatever the list order.
     */
    public int getPreviousKeyChange(int measureNum){
        for(int x = measureNum; x >= 0; x --){
            MeasureMetas m = getMeta(x);
            if(m != null && m.keySignature > -1) {
                return m.keySignature;
            }
        }
        return 6; //this should be in the list, but this is to prevent "reading beyond the list problems"
    }
    /**
     * Walks indices down from measureNum and returns the nearest non-zero tempo. Each step is a
     * linear getMeta, so the cost grows with measureNum times size.
     */
    public int getPreviousTempoChange(int measureNum){
        int x = measureNum;
        while(x > -1){
            MeasureMetas m = getMeta(x);
            if(m != null){
                if(m.tempoChange != 0){
                    return m.tempoChange;
                }
            }
            x --;
        }
        return 60; //default value
    }

    /**
     * Same walk as for tempo. The fallback is the byte built from 4 and 4.
     */
    public byte getPreviousTimeChange(int measureNum){
        int x = measureNum;
        while(x > -1){
            MeasureMetas m = getMeta(x);
            if(m != null){
                if(m.timeSignature != 0){
                    return m.timeSignature;
                }
            }
            x --;
        }
        return TimeSignatures.createTimeSignatureByte(4,4); //default value
    }

    private static final Paint accedentalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Draws the accidental before a notehead at x, y: code 2 a sharp, 0 a flat, and 1 a natural when
     * the note is the unaltered value of a degree the key shifts (a note of the key gets none).
     */
    public static void drawAccedental(Canvas c, int note, int code, int x, int y, DrawingDataBox data) {
        String sign;
        if (code == 2) {
            sign = "\u266F";
        } else if (code == 0) {
            sign = "\u266D";
        } else {
            for (int degree : data.key.getScale()) {
                if (degree == note) {
                    return;
                }
            }
            sign = "\u266E";
        }
        accedentalPaint.setColor(data.barline.getColor());
        accedentalPaint.setTextSize(data.getMeasuredFields()[3]);
        c.drawText(sign, x - accedentalPaint.measureText(sign), y + data.getMeasuredFields()[0], accedentalPaint);
    }
}
