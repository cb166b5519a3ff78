/*
 * Tracks where each track's notes fall inside one measure, as a range of note indexes plus the
 * beat length carried into or out of the bar. MeasureData keeps one TrackMeasure per track in ddb
 * and resizes that list to match. updateValues chains measures: given the previous MeasureData,
 * each track starts where the previous one stopped. recalcValues then takes notes until the bar's
 * beat count is reached.
 */
package valvaBex

import Analytics.CrashReporter

import java.util.ArrayList

import valvaBex.TimeSignatures.GetTimeSignatureBeatCount

import valvaBex.note.Note

class MeasureData(val ddb: DrawingDataBox) {
    var tracks = ArrayList<TrackMeasure>();

    init{
        adjustTracksSize();
    }
    /**
     * New entries are appended and extras are dropped from the end, so existing entries keep their
     * values.
     */
    fun adjustTracksSize(){
        while(getTrackCount()<ddb.tracksSize()){
            tracks.add(TrackMeasure(getTrackCount()));
        }
        while(getTrackCount()>ddb.tracksSize()){
            tracks.removeAt(getTrackCount()-1);
        }
        if(getTrackCount()!=ddb.tracksSize()){
            val ss =arrayOf<String>();
            CrashReporter.reporter?.sendDefaultErrorReport("oopsie?",  *ss)
        }

    }
    /**
     * Recalculates tracks first, so reading largestMeasureWidth also updates endIndex and
     * remainingEndLength. The + 1 turns an index span into a count: start 3 and end 5 give 3.
     */
    fun getLargestMeasureWidth():Int{
        val c = getTrackCount();
        var largest=0;
        for(i in 0 until c){
            val t =tracks[i];
            if(i<ddb.tracksSize()) {
                val allNotes = ddb.tracks[i].notes
                //now run the notes thru
                t.recalcValues(allNotes, ddb.measureMetaData)
            }
            val width = t.endIndex - t.startIndex;
            if(width>largest){
                largest=width;
            }
        }
        return largest+1;
    }
    fun getTrackAtMeasure(trackIndex:Int):TrackMeasure{
        if(ddb.tracksSize()!=getTrackCount()){
            adjustTracksSize();
        }
        return tracks[trackIndex];
    }

    fun getTrackCount(): Int {
        return tracks.size
    }
    val trackCount: Int @JvmName("trackCountValue") get() = getTrackCount()
    val largestMeasureWidth: Int @JvmName("largestMeasureWidthValue") get() = getLargestMeasureWidth()

    fun updateValues(md: MeasureData?) {
        if(getTrackCount()!=ddb.tracksSize()){
            adjustTracksSize()
            val ss =arrayOf<String>();
            CrashReporter.reporter?.sendDefaultErrorReport("tracks size changed, please call adjust tracks size",  *ss)

        }
        // With no previous measure, each track is recalculated from its existing start.
        if (md == null) {
            val c = getTrackCount();
            for (i in 0 until c) {
                val t = tracks[i];
                val allNotes = ddb.tracks[i].notes
                //now run the notes thru
                t.recalcValues(allNotes,ddb.measureMetaData)
            }
            return ;
        }

        val c = getTrackCount();

        for (i in 0 until c) {
            val t = tracks[i];
            val previous = md.getTrackAtMeasure(i);

            val allNotes = ddb.tracks[i].notes

            t.measureNumber=previous.measureNumber+1;
            // A previous bar that ended exactly moves on to the next note. One whose last note
            // overran starts on that same note with the overflow as startLength, so end 7 with 2
            // left gives start 7 and startLength 2.
            if(previous.remainingEndLength==0){

                t.startIndex=previous.endIndex+1;//we need a new start
                t.startLength=0;
            }else{
                t.startIndex=previous.endIndex;
                t.startLength=previous.remainingEndLength;
            }
            t.endIndex=t.startIndex;//setting end to start

            //now run the notes thru

            t.recalcValues(allNotes,ddb.measureMetaData);


        }
    }
    class TrackMeasure(trackIndex:Int){
        var measureNumber =0;
        var startIndex=0;
        var endIndex=0;
        var remainingEndLength = 0;
        var startLength = 0;



        fun getNoteCount():Int{
            return endIndex+1-startIndex;
        }
        val noteCount: Int @JvmName("noteCountValue") get() = getNoteCount()

        /**
         * Sums note lengths from startIndex until they reach the beat count for the time signature
         * at measureNumber. endIndex is left on the note that reached it, and the overflow goes
         * into remainingEndLength. With a count of 4 and lengths 1, 2, 3 from index 0, the sum
         * hits 6 at index 2, giving endIndex 2 and remainder 2. Running out of notes ends on the
         * last note with remainder 0.
         */
        fun recalcValues(list: ArrayList<Note>, mesmes: RepeatsTimeTempoAndKeyChanges) {
            // A start past the list leaves all fields as they were.
            if(startIndex>=list.size){
                return;//we are already outta notes! (actually slightly over)
            }
            val timeData = GetTimeSignatureBeatCount(mesmes.getPreviousTimeChange(measureNumber));
            var beatAdjust = startLength;
            // A carried-over note counts only its leftover length, not its full length.
            if (beatAdjust == 0) {
                beatAdjust += list[startIndex].length;
            }
            if (beatAdjust < timeData) {
                val listSize = list.size;
                var found = false
                for (i in startIndex + 1 until listSize) {
                    beatAdjust += list[i].length;
                    if (beatAdjust >= timeData) {
                        remainingEndLength = beatAdjust - timeData;
                        endIndex = i;
                        found = true

                        break;
                    }

                }
                if (!found) {
                    endIndex = list.size - 1;
                    remainingEndLength = 0;
                }
            } else{
                remainingEndLength = beatAdjust - timeData;
                endIndex = startIndex;
            }
            if(remainingEndLength!=0 && list[endIndex].length==0){
                val ss =arrayOf<String>();
                CrashReporter.reporter?.sendDefaultErrorReport("failed to properly calc measure",  *ss)
            }
        }
        override fun toString():String{
            return  """{
                measNumber:${measureNumber},
                startindex:${startIndex},
                endIndex:${endIndex},
                startLength:${startLength},
                remainingEndLength:${remainingEndLength}
            }""";
        }
    }
}
