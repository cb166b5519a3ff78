/*
 * Turns a key number into a seven-entry scale table and uses it to classify notes and place them
 * vertically. setKey rebuilds the table from fixed defaults, then shifts the entries at one end by
 * how far key lies from 6. getNoteAccedental and reCalcNote run the same three-stage search over
 * the table. The first returns a code, and the second hands the matched index to interpretAs.
 */
package valvaBex

import Analytics.CrashReporter

open class KeySignature(
    key: Int,
    @JvmField var tempo: Int,
    steps: IntArray
){
    /**
     * Replaced when init calls setKey with the constructor's key.
     */
    @JvmField var key:Int=6
    var scale = arrayOf(12, 5, 10, 3, 8, 1, 6).toIntArray();

    /**
     * Set in init from steps[0] and steps[1]; steps [2, 10] gives c 80, d 78, e 70, f 68, g 60, a
     * 58, b 50.
     */
    val c: Int;
    val d: Int;
    val e: Int;
    val f: Int;
    val g: Int;
    val a: Int;
    val b: Int;
    init{
        this.tempo = tempo;
        setKey(key)

        c = (steps[1] * 8);
        d = c - steps[0];
        e = (steps[1] * 7);
        f = e - steps[0];
        g = (steps[1] * 6);
        a = g - steps[0];
        b = (steps[1] * 5);
    }
    /**
     * Key 8 gives scale [12,5,10,3,8,2,7]: note 7 returns 1 directly, note 6 matches 7-1 in the
     * loop and returns 1, and note 4 matches 3+1 and returns 2.
     */
    open fun getNoteAccedental(note:Int):Int{
        if(note<0){
            return 0;
        }
        for (i in 0 until 7) {
            if(note==scale[i]){
                return 1;
            }
        }
        var current = key
        var searchingForSharp = current >= 6
        var numberAboveCurrent: Int
        if (searchingForSharp) {
            numberAboveCurrent = current - 6;
        } else {
            numberAboveCurrent = 6 - current;
        }
        var index = if (searchingForSharp) 6 else 0;
        val inc = if (searchingForSharp) -1 else 1;

        // Visits only the |key - 6| entries setKey shifted, so scale[index] + inc is that entry's
        // default value.
        while (numberAboveCurrent > 0) {
            if (scale[index] + inc == note) {
                return 1
            }
            index += inc;
            numberAboveCurrent--;
        }
        val inc1 = if (searchingForSharp) 1 else -1;
        for (i in 0 until 7) {
            if (note == scale[i] + inc1) {
                if (searchingForSharp) {
                    return 2
                }
                return 0;
            }
        }
        return 0;
    }
    /**
     * Subtracts position times measuredFields[0] + 3 * measuredFields[1], offset per clef, from
     * the field for the index, where 0..6 map to b, e, a, d, g, c, f. With fields [4, 2], clef 0
     * and position 5, the adjust is 10, so index 0 gives b - 10.
     */
    fun interpretAs(index: Int, position:Int,cleff:Int,ddb: DrawingDataBox):Int {
        var cleffAdjust = 0;
        when(cleff) {
            0 -> {
                cleffAdjust = ((position - 4)*(ddb.measuredFields[0] + (ddb.measuredFields[1] * 3)));
            }
            1 -> {
                cleffAdjust = ((position - 2)*(ddb.measuredFields[0] + (ddb.measuredFields[1] * 3)))-ddb.measuredFields[1];
            }
            2 -> {
                cleffAdjust = ((position - 4)*(ddb.measuredFields[0] + (ddb.measuredFields[1] * 3)));
                cleffAdjust += (ddb.measuredFields[1]*3);
            }
            else -> {
                CrashReporter.reporter?.sendDefaultErrorReport("unable to get cleff adjust",
                    "type:" + cleff);
                cleffAdjust =(ddb.measuredFields[0]+(ddb.measuredFields[1]*3))*(position-4);
            }
        }
        return when (index) {
            0 -> b - cleffAdjust
            1 -> e - cleffAdjust
            2 -> a - cleffAdjust
            3 -> d - cleffAdjust
            4 -> g - cleffAdjust
            5 -> c - cleffAdjust
            6 -> f - cleffAdjust
            else -> 0
        }
    }
    /**
     * Mirrors getNoteAccedental but returns interpretAs for the matched index, and its last stage
     * also resolves keys below 6. Negative notes give 0 for -2 and -5, otherwise the position.
     */
    open fun reCalcNote(note:Int, position:Int, track:Track,cleffIndex:Int, ddb: DrawingDataBox):Int{
        if(note<0){
            if(note==-2 || note==-5){
                return 0;
            }
            return position;
        }
        for (i in 0 until 7) {
            if(note==scale[i]) {
                return interpretAs(i,position,track.getCleffAt(cleffIndex),ddb)
            }
        }

        var current = key
        var searchingForSharp = current >= 6
        var numberAboveCurrent: Int
        if (searchingForSharp) {
            numberAboveCurrent = current - 6;
        } else {
            numberAboveCurrent = 6 - current;
        }
        var index = if (searchingForSharp) 6 else 0;
        val inc = if (searchingForSharp) -1 else 1;

        while (numberAboveCurrent > 0) {
            if (scale[index] + inc == note) {
                return interpretAs(index,position, track.getCleffAt(cleffIndex),ddb)
            }
            index += inc;
            numberAboveCurrent--;
        }
        val inc1 = if (searchingForSharp) 1 else -1;
        for (i in 0 until 7) {
            if (note == scale[i] + inc1) {
                return interpretAs(i, position, track.getCleffAt(cleffIndex), ddb);
            }
        }
        return 0;
    }
    /**
     * Starts from the defaults, so calls don't accumulate. Key 8 raises scale[6] and scale[5], and
     * key 4 lowers scale[0] and scale[1]. key must lie in 0..12.
     */
    open fun setKey (key:Int){
        this.key=key;
        scale[0] = 12;
        scale[1] = 5;
        scale[2] = 10;
        scale[3] = 3;
        scale[4] = 8;
        scale[5] = 1;
        scale[6] = 6;

        if(key==6){
            return;
        }
        if(key>6){
            var b=6;
            var otherside=key;
            while(otherside>6){
                scale[b]++;
                otherside--;
                b--;
            }
        }
        if(key<6){
            var otherside=6-key;
            var loc=0
            while(otherside>0){
                scale[loc]--;
                otherside--;
                loc++;
            }
        }


    }
}
