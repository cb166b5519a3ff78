/*
 * Holds the score being edited, made of a list of tracks of notes and one shared cursor, together
 * with the paints, density-scaled pixel sizes and key signature that drawing code reads. Edits go
 * through addNote, removeNote, addTrack and deleteTrack. Each of these changes tracks, moves the
 * cursor so it keeps pointing at the same note, and broadcasts an intent that names the change.
 * Most lookups handle a bad index by reporting to CrashReporter and returning a fallback (a
 * detached Track, a placeholder note, null or -1), while saveTrack throws. The constructor adds
 * one default track, so tracks stays non-empty until clearTracks empties it.
 */
package valvaBex

import Analytics.CrashReporter

import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.talretec.R

import valvaBex.MusicEditsBroadcastReciever.Companion.makeIntent
import valvaBex.note.Note
import valvaBex.note.RegularNote
import valvaBex.track.PageStartoff

/**
 * Properties are initialized in the order they are written, so note_cursor and key exist before
 * the init block runs, and the init block adds the first track.
 */
class DrawingDataBox(@JvmField val context: Context, val density: Float, val editor: NotesEditor, topOfStaff : Float,bottomOfStaff  : Float,measureMetaViewWidth: Int) {

    /**
     * Does nothing when the cursor is found; otherwise it shows the hint (only if context is
     * non-null) and resets the cursor to its defaults.
     */
    fun ERRORclickOnScreenToEnterNotes(context:Context?) {
        if (!note_cursor.found) {
            if (context != null) Toast.makeText(context, R.string.click_on_Sheet_toEdit, Toast.LENGTH_LONG).show()
            setCursorNotFound()
        }
    }

    @JvmField val tracks = ArrayList<Track>()

    fun getTrackInstrument(track : Int) :Byte{ return getTrack(track).instrument }

    fun addNote(n: Note) {
        // Inserts right after the cursor's note. An empty cursor track gets the note at index 0.
        addNote(cursorTrack, if (trackNotesSize() == 0) 0 else cursorIndex + 1, n)
    }

    fun addNote(trackIndex:Int, noteIndex:Int, n: Note) {
        // Index equal to size is allowed and appends; anything larger is reported and dropped. A
        // negative index is not checked here.
        if (noteIndex > getTrack(trackIndex).notes.size) {
            CrashReporter.reporter?.sendDefaultErrorReport("failed to add track to note", "track:$trackIndex","index:$noteIndex")
            return
        }

        // <editor-fold defaultstate="collapsed" desc="add note with note index">
        getTrack(trackIndex).notes.add(noteIndex, n)
        // Insertions at or before cursorIndex + 1 move the cursor forward one. Example: with the
        // cursor at 3, inserting at 4 moves it to 4, onto the new note, and inserting at 2 also
        // moves it to 4, so it stays on its old note.
        if (note_cursor.found && (cursorTrack == trackIndex) && (cursorIndex + 1 >= noteIndex)) {
            if(trackNotesSize(trackIndex) > 1){
                // When the advanced index would reach the new size, this returns early, so neither
                // the move nor the broadcast below happens.
                if(cursorIndex + 1 >= trackNotesSize(trackIndex)){CrashReporter.reporter?.log("incrementing cursor. added note ad index:$noteIndex"); return}

                note_cursor.setCursorTrackAndIndex(cursorTrack, cursorIndex + 1,note_cursor.measureIndex)
                    }

        }

        // The broadcast carries the cursor's track and index after the update, not trackIndex and
        // noteIndex.
        context.sendBroadcast(makeIntent("com.talretec.ACTION_noteAdded", cursorTrack, cursorIndex))
        // </editor-fold>
    }

    fun trackNotesSize(trackIndex: Int): Int {
        if (tracks == null) {
            clearTracks()
            addTrack(0.toByte())
            CrashReporter.reporter?.sendDefaultErrorReport("track index larger than tracks size", "$trackIndex>= ${tracks.size}")
            return -1
        }
        // An empty track list gets a default track before the range check, so an index of 0 then
        // succeeds.
        if (tracks.size == 0) {addTrack(0.toByte())}
        // Callers must handle -1, which stands for an out-of-range index.
        if (trackIndex >= tracks.size || trackIndex<0 ) {
            CrashReporter.reporter?.sendDefaultErrorReport("track index larger than tracks size", "$trackIndex>= ${tracks.size}")

            return -1
        }
        return tracks[trackIndex].notes.size
    }

     fun clearTracks() {
        tracks.clear()
        setCursorNotFound()
         CrashReporter.reporter?.log("clear tracks called be careful")
        // The trackAdded intent is also sent for a clear, with track 0 and index -1.
        context.sendBroadcast(makeIntent("com.talretec.ACTION_trackAdded", 0, -1))
    }

    /**
     * Maps a note index to a lyric index, because ties and non-regular notes carry no syllable.
     */
    fun getNoteLyric(trackIndex: Int, iNote: Int): String? {
        var i = iNote
        val t = getTrack(trackIndex)
        if (t.lyrics != null && t.lyrics!!.size > i) {
            var offset = 0

            val notes = t.notes
            // Each earlier note that is non-regular (type not 0), or is a regular note tied
            // forward, lowers the index by one. Example: for iNote 3 with notes [tied, rest,
            // plain], offset is -2 and lyric 1 is returned.
            for (j in 0 until iNote) {
                if (notes[j].type == 0) {
                    if ((notes[j] as RegularNote).articulation == RegularNote.Articulation.tie) {
                        --offset
                    }
                } else
                    --offset
            }
            i += offset
            return if (t.lyrics != null && i < t.lyrics!!.size) t.lyrics!![i] else null
        }
        return null
    }

    val note_cursor:Cursor = Cursor(topOfStaff,bottomOfStaff,measureMetaViewWidth)

    @JvmField var rect = Rect()

    @JvmField var path = Path()
    @JvmField var circle: Paint
    @JvmField val bars: Paint
    var cursor_Paint: Paint
    var cursorHighlight: Paint
    @JvmField val barline: Paint
    @JvmField var oval: RectF

    /**
     * The value is lazy, so it can be read by key's initializer and by init even though it depends
     * only on density.
     */
    val measuredFields:IntArray by lazy { getFields(density) }
    private fun getFields(density: Float):IntArray {
        // Pixel sizes scaled by density. Example at density 2: r[1]=20, r[4]=60,
        // r[7]=r[8]=6*20+60=180, r[10]=35.
        val r = IntArray(16)
        r[0] = (5 * density).toInt()
        r[1] = (10 * density).toInt()
        r[2] = (15 * density).toInt()
        r[3] = (20 * density).toInt()
        r[4] = 3 * r[1]//lyricHeight
        r[5] = (35 * density).toInt()//beam size
        r[6] = (40 * density).toInt()
        r[7] = 6 * r[1] + r[4]
        r[8] = 6 * r[1] + r[4]
        r[9] = density.toInt()//apostrapheLineWidth
        r[10] = r[5] / 2//smallNoteSize:
        // The strike mark is r[0] plus or minus two-thirds of density. At density 3 this gives 17
        // and 13.
        r[11] = r[0] + (2 * density / 3).toInt()//strike mark;
        r[12] = r[0] - (2 * density / 3).toInt()//strike mark Height;
        r[13] = (3 * density).toInt()//octave mark;
        r[14] = (4 * density).toInt()//tick mark;
        r[15] = (85 * density).toInt()//denominatorTopMargin;

        return r
    }
    fun getTrackDefaultCleff(track : Int)= getTrack(track).defaultCleff
    fun setTrackDefaultCleff(track : Int,c:Int) {
        // Writes to the stored track only for a valid index, since getTrack returns a detached
        // track otherwise.
        getTrack(track).defaultCleff = c
        context.sendBroadcast(makeIntent("com.talretec.ACTION_noteEdited", track, 0))
    }

    fun getTrackCleffAt( track : Int,note : Int)= getTrack(track).getCleffAt(note)

    @JvmField var measureMetaData = RepeatsTimeTempoAndKeyChanges()
    @JvmField var key = KeySignature(6, 120, measuredFields)

    /**
     * Copies the key and tempo in effect at measure 0 from measureMetaData into key, where notes,
     * the keyboard and playback read them.
     */
    fun syncKey() {
        key.setKey(measureMetaData.getPreviousKeyChange(0))
        key.tempo = measureMetaData.getPreviousTempoChange(0)
    }

    /**
     * The non-null assertion throws NullPointerException if the cursor's track value is null.
     */
    val cursorTrack: Int get() = note_cursor.track.value!!
    val cursorIndex: Int get() = note_cursor.noteIndex

    fun getTrackPage(trackIndex:Int): PageStartoff = getTrack(trackIndex).page

    fun getNote(trackIndex:Int = cursorTrack,noteIndex:Int = cursorIndex):Note {
        val track = getTrack(trackIndex)
        // A negative index is not checked and throws from the list.
        if(noteIndex >= track.notes.size){
                CrashReporter.reporter?.sendDefaultErrorReport("note index larger than notes size", "track:$trackIndex","index:$noteIndex","$noteIndex >=  ${track.notes.size}")

            if(track.notes.size ==0)
             {
                // Placeholder note for an empty track. It is not added to the track.
                return RegularNote(32,1,4)
            }
            // An overshooting index resets the cursor and returns the last note instead.
            setCursorNotFound()
            return track.notes[track.notes.size - 1]
        }
        return track.notes[noteIndex]

    }

    fun removeNote(trackIndex:Int, noteIndex:Int):Note? {
        if(trackIndex>= tracks.size){
            CrashReporter.reporter?.sendDefaultErrorReport("track index larger than tracks size", "track:$trackIndex>= tracks.size:${tracks.size}")
            return null
        }
        val track = tracks[trackIndex]
        if( noteIndex >= track.notes.size || track.notes.size==0 ){ CrashReporter.reporter?.sendDefaultErrorReport("index greater than tracks size", "$noteIndex>=${track.notes.size}");return null}

        // <editor-fold defaultstate="collapsed" desc="set cursor to previous note">
        val n: Note = track.notes.removeAt(noteIndex)
        context.sendBroadcast(makeIntent("com.talretec.ACTION_noteDeleted", trackIndex, noteIndex))
        // Removing at or before the cursor moves it back one, clamped at 0. Example: cursor 5,
        // remove 2, cursor becomes 4 on the same note. The broadcast above is sent before this
        // adjustment.
        if (note_cursor.found && (trackIndex == cursorTrack) && (noteIndex <= cursorIndex))
            note_cursor.setCursorTrackAndIndex(cursorTrack, if (cursorIndex == 0) 0 else cursorIndex - 1,note_cursor.measureIndex)
        CrashReporter.reporter?.log("remove note:$noteIndex, cursor:{track:$cursorTrack, index:$cursorIndex}")

        return n

        // </editor-fold>

    }

    fun addTrack(t: Track) {
        tracks.add(t)
        Log.i("invalidate", "called by'add track', on page:0")
        context.sendBroadcast(makeIntent("com.talretec.ACTION_trackAdded", tracks.size, -1))
    }

    fun addTrack(c: Byte) {
        // The new track's number is its position in the list.
        val t = Track(c,tracks.size, this)

        // Instrument bytes 0 to 8 and 17 to 24 get defaultCleff 1; the rest keep Track's default.
        if(c in 0..8 || c in 17..24)
            t.defaultCleff = 1
        addTrack(t)
    }

    init {
        context.resources.getStringArray(R.array.Instrument_type)
        addTrack(0.toByte())
        val color = ContextCompat.getColor(context
            , R.color.text_color)
        oval = RectF()
        bars = Paint()
        bars.color = color
        bars.textSize = measuredFields[3].toFloat()
        bars.textSkewX = -0.45f

        barline = Paint()
        barline.color = color
        // The scaled widths apply above a density of about 1.43. Example at density 2: bars get
        // 1.6 and barline gets 3.4. Lower densities use 1 pixel.
        if(density *0.7>1) {
            bars.strokeWidth = density*0.8f
            barline.strokeWidth = 1.7f*density
        }
        else{
            bars.strokeWidth = 1f
            barline.strokeWidth = 1f}
        barline.textSize = measuredFields[1].toFloat()
        barline.style = Paint.Style.FILL
        barline.flags = Paint.ANTI_ALIAS_FLAG

        circle = Paint()
        circle.color = color
        circle.strokeWidth = 2 * density
        circle.style = Paint.Style.STROKE

        cursor_Paint = Paint()
        cursor_Paint.color = -10092186
        cursor_Paint.style = Paint.Style.FILL

        cursorHighlight = Paint()
        cursorHighlight.color = -1973026458
        cursorHighlight.style = Paint.Style.FILL

    }


    fun saveTrack(trackIndex:Int):String{
        // Reports, then throws, unlike the fallbacks elsewhere.
        if (trackIndex >= tracksSize()){ CrashReporter.reporter?.sendDefaultErrorReport(IndexOutOfBoundsException("index larger than tracks size"),"index:$trackIndex","tracks.size:${tracks.size}"); throw IndexOutOfBoundsException("index larger than tracks size(duplicate)")}
        val track = tracks[trackIndex]

        val strBuilder = StringBuilder()
        // Output format is defaultCleff, '>', instrument, '/', then each note's save() result,
        // joined by commas.
        strBuilder.append(track.defaultCleff.toString()+">" + track.instrument+"/")
        for (i in 0 until track.notes.size) {
            if(track.notes[i] == null) {
                CrashReporter.reporter?.sendDefaultErrorReport("null note", "notes:"+track.notes.toString())
                continue
            }
            if(i >0)strBuilder.append(',')
            strBuilder.append(track.notes[i]!!.save())
        }
        return strBuilder.toString()
    }



    fun getTrack(trackIndex:Int):Track{
        if(trackIndex>= tracksSize()) {
            CrashReporter.reporter?.log("get track page($trackIndex)>=${tracksSize()}")
            // The returned track is not stored in tracks, so edits made to it are not kept.
            // Negative indexes are not checked.
            return Track(0.toByte(),0,this)
        }

        return tracks[trackIndex]
    }




    fun trackNotesSize():Int{
        // Still runs when the cursor is not found, using cursorTrack, which setCursorNotFound
        // leaves at 0.
        if (!note_cursor.found){ CrashReporter.reporter?.sendDefaultErrorReport("called trackNotesSize without a cursor", "number of tracks: "+tracksSize());}
        return trackNotesSize(cursorTrack)
    }

    fun tracksSize():Int{
        if (tracks == null){
            clearTracks()
            CrashReporter.reporter?.sendDefaultErrorReport("null tracks")
        }

    if(tracks.size == 0){  CrashReporter.reporter?.log("tracks size = 0 ")     }
        return  tracks.size
        }
    fun deleteTrack(tr:Int) {
        if (tr >=  tracksSize()){
            CrashReporter.reporter?.sendDefaultErrorReport(IndexOutOfBoundsException("track deleted index greater than tracks size"), "index:$cursorIndex")
         return
        }
        // Deleting the cursor's track or track 0 resets the cursor; a cursor on a later track moves
        // down with its track and keeps its index.
        if (cursorTrack == tr || tr == 0) {
            setCursorNotFound()
        } else if (cursorTrack > tr) {
            note_cursor.setCursorTrackAndIndex(cursorTrack - 1, cursorIndex, note_cursor.measureIndex)
        }
        // The cursor is updated before removal, so cursorTrack is still compared against the old
        // numbering.
        tracks.removeAt(tr)
        context.sendBroadcast(makeIntent("com.talretec.ACTION_trackDeleted", tr, -1))

        // A default track is added after the deleted broadcast, so this method never leaves tracks
        // empty.
        if(tracks.size == 0) addTrack(0.toByte())

    }
    fun setCursorNotFound() {
        // Resets to track 0, index 0, measure 0, and marks the cursor not found.
        note_cursor.setCursorTrackAndIndex(0,0,0)
        note_cursor.found = false
    }

}
