/*
 * Takes a start offset, a track and drawing data but stores nothing; toString returns the same
 * fixed text of zero values and false whatever was passed.
 */
package valvaBex.track;

import valvaBex.DrawingDataBox;
import valvaBex.Track;

public class MeasuredMeasure {

    public MeasuredMeasure(int startOffset, Track t, DrawingDataBox drawingDataBox){
        int startVirtualOffset = startOffset;
        startVirtualOffset+=drawingDataBox.getMeasuredFields()[0];

    }

    public String toString(){
        String retVal = "startOffset:0";
        retVal+=", endOverlap"+0;
        retVal+=", startNote"+0;
        retVal+=", endNote"+0;
        retVal+=", startCount"+0;
        retVal+=", measureSize"+0;
        retVal+=", measureNumber"+0;
        retVal+=", measuresComplete"+false;
        return retVal;
    }
}
