package com.norraNo.beta.measureListView.trackAdapter

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import valvaBex.TimeSignatures
import com.norraNo.beta.measureListView.trackAdapter.measureView.NoteDrawerHelper

import java.util.Objects

import valvaBex.Cursor
import valvaBex.DrawingDataBox
import valvaBex.MeasureData
import valvaBex.note.RegularNote
import valvaBex.note.notesDrawer.Editor

/**
 * draws a single measure of a single track.
 */
open class MeasureView(context: Context, attr: AttributeSet) : View(context, attr) {
    lateinit var ourMeasure: MeasureData.TrackMeasure
    /**
     * Created on first access, so adapter must be set before nc is touched, as setValues does.
     */
    val nc: NoteDrawerHelper by lazy { NoteDrawerHelper(data, cursor, adapter.measures.measures) }
    lateinit var thismeasureData: MeasureData
    @JvmField
    var track = -1
    lateinit var adapter: Editor
    private val desiredWidth: Int
        get() = data.measuredFields[5] * thismeasureData.largestMeasureWidth + data.measuredFields[2]

    val data: DrawingDataBox
        get() = adapter.data

    fun getMeasureIndex(): Int {
        return nc.measureNumber
    }

    public override fun onDraw(c: Canvas) {
        // The random colour is only painted in the layout preview (edit mode).
        val random = (Math.random() * Int.MAX_VALUE / 2).toInt()
        if (isInEditMode) c.drawColor(random)
        var uppery = data.measuredFields[4]
        // Five staff lines start at measuredFields[4], spaced by measuredFields[1]. The closing
        // bar line covers the same span: [4] to [4] + 4 * [1].
        for (i in 0..4) {
            c.drawLine(0f, uppery.toFloat(), c.width.toFloat(), uppery.toFloat(), data.bars)
            uppery += data.measuredFields[1]
        }
        // The staff is drawn before this return, so the preview and an unassigned track still show
        // empty lines.
        if (isInEditMode || track == -1) {
            return
        }
        nc.x = data.measuredFields[2]
        nc.y = 0
        // noteCount must not be zero here. For example, a width of 400 with 4 notes steps 100 per
        // note.
        nc.incrementor = width / ourMeasure.noteCount
        Log.i("Measureview", "draw: " + ourMeasure
                + ", desiredWidth:" + desiredWidth / data.measuredFields[5]
                + ", width:" + (c.width - data.measuredFields[2]) / nc.incrementor)
        val desiredHeight = data.measuredFields[7] + data.measuredFields[3]

        /* if the view isn't as wide or as high as the measure is supposed to be, request a re layout from the parents.
     * */if (desiredWidth > measuredWidth || desiredWidth > c.width || desiredHeight > measuredHeight || desiredHeight > c.height) {
            requestLayout()
            return
        }

        //if you start after what is the current legnthe of the track , draw an empty measure.
        if (data.trackNotesSize(track) <= ourMeasure.startIndex) {
            Log.i("TAG", "drawing empty measure[" + getMeasureIndex() + "]"
                    + " measurestart:" + ourMeasure.startIndex
                    + ", measureEnd:" + ourMeasure.endIndex
                    + ", curesor  " + cursor)
            // Points at the last note, or at 0 for an empty track.
            nc.index = if (data.trackNotesSize(track) != 0) data.trackNotesSize(track) - 1 else 0 //set the index so we have the correct length
            //need to draw blank measure
            if (!cursor.found && getMeasureIndex() == cursor.getMeasureIndex()) {
                while (nc.x < measuredWidth) {
                    nc.incrementXY(c, data)
                }
                // found is tested again after stepping across the measure.
                if (cursor.found && ourMeasure.startIndex == ourMeasure.endIndex && cursor.getMeasureIndex() != 0) {
                    // if curr measure has been filled, set the previous measure as cursor.
                    cursor.setMeasureIndex(getMeasureIndex() - 1)
                }
                val TAG = "empty measure"
                Log.i(TAG, "cursor found:" + cursor.found)
            }
        } else if (ourMeasure.startIndex == ourMeasure.endIndex) {
            val note = data.getNote(track, ourMeasure.startIndex)
            val numbeatspermeasure = TimeSignatures.GetTimeSignatureBeatCount(data.measureMetaData.getPreviousTimeChange(getMeasureIndex()))
            nc.index = ourMeasure.startIndex
            if (ourMeasure.startLength == 0 && ourMeasure.remainingEndLength == 0) {
                note.drawNote(c, data, nc)
            } else {
                if (ourMeasure.startLength != 0) {
                    // If the carried-over length exceeds a full measure, the note fills it. x
                    // steps back so both tied halves share one position.
                    if (ourMeasure.startLength > numbeatspermeasure) {
                        note.drawTiedNote(c, data, nc, numbeatspermeasure, true)
                        nc.x -= nc.incrementor
                        note.drawTiedNote(c, data, nc, numbeatspermeasure, false)
                    } else {
                        note.drawTiedNote(c, data, nc, ourMeasure.startLength, true)
                    }
                }
            }
            if (ourMeasure.remainingEndLength != 0) {
                // Only the part inside this measure is drawn. For example, length 8 with 3
                // remaining draws 5.
                note.drawTiedNote(c, data, nc, note.length - ourMeasure.remainingEndLength, false)
            }
        } else {
            //start drawing with the first note
            nc.index = ourMeasure.startIndex
            if (ourMeasure.startLength == 0) {
                // draw it normaly.
                data.getNote(track, ourMeasure.startIndex).drawNote(c, data, nc)
            } else {
                //tied to the previous note,
                data.getNote(track, ourMeasure.startIndex).drawTiedNote(c, data, nc, ourMeasure.startLength, true)
            }

            //draw everything but the fist note and the last note.
            for (noteindex in ourMeasure.startIndex + 1 until ourMeasure.endIndex) {
                nc.index = noteindex
                data.getNote(track, noteindex).drawNote(c, data, nc)
            }

            //draw last note.
            nc.index = ourMeasure.endIndex
            val note = data.getNote(track, ourMeasure.endIndex)
            if (ourMeasure.remainingEndLength == 0) {
                //if there isn't a tie draw it normaly.
                note.drawNote(c, data, nc)
            } else {
                //has a tie with the next measure.
                note.drawTiedNote(c, data, nc, note.length - ourMeasure.remainingEndLength, false)
            }
        }

        //draw a bar on the end of the line
        if (!data.measureMetaData.containsCloseRepeat(getMeasureIndex())) {
            c.drawLine(c.width.toFloat(), data.measuredFields[4].toFloat(), c.width.toFloat(), (data.measuredFields[4] + data.measuredFields[1] * 4).toFloat(), data.barline)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight = data.measuredFields[7] + data.measuredFields[3]
        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        // The default measurement uses this minimum only when the width spec is UNSPECIFIED.
        minimumWidth = desiredWidth
        var width: Int
        width = when (specMode) {
            MeasureSpec.EXACTLY -> {
                // We were told how big to be
                MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.UNSPECIFIED)
            }
            MeasureSpec.AT_MOST -> {
                MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.UNSPECIFIED)
            }
            MeasureSpec.UNSPECIFIED ->                 // Use the desired size
                MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.UNSPECIFIED)
            else -> desiredWidth
        }
        // The height is always forced to measuredFields[7] + measuredFields[3].
        super.onMeasure(width, MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY))
    }

    val cursor: Cursor
        get() = data.note_cursor

    init {
        if (isInEditMode) {
            setEmptyValues()
            // The data getter needs the adapter set by setEmptyValues first. One note is added to
            // track 0 for the preview.
            data.addNote(0, data.trackNotesSize(0), RegularNote(16, 0, 4))
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            data.note_cursor.setCursorNotFound(track, getMeasureIndex(), event.x.toInt())
            invalidate()
        }
        // Returning true keeps the gesture, so ACTION_UP arrives and places the cursor at the
        // touch x.
        return true
    }

    /*
     * set empty values so the MeasureView can draw without being set by the parent measureListview.
     */
    fun setEmptyValues() {
        val music = Editor(context, null)
        val data = music.data
        setValues(music, 0, 0, MeasureData(data))
    }

    fun setValues(adapter: Editor, track: Int, measureNumber: Int, data: MeasureData) {
        this.adapter = adapter
        this.track = track
        thismeasureData = data
        ourMeasure = thismeasureData.getTrackAtMeasure(this.track)
        val NOTE_WIDTH: Int = this.data.measuredFields[5]

        //calulate the x and y start points
        nc.index = -1
        nc.track = this.track
        nc.measureNumber = -2
        // Throws if the track has no page.
        Objects.requireNonNull(this.data.getTrack(this.track).page)
        nc.measureNumber = 0
        nc.incrementor = NOTE_WIDTH
        nc.x = 0
        nc.y = 0
        nc.measureNumber = measureNumber
    }
}
