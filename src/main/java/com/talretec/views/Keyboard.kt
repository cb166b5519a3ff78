/*
 * Draws a 49-key piano keyboard and turns touches on it into notes, which are played through an
 * AudioPool and written through the DrawingDataBox nh at its note cursor. keys and keyNames share
 * one semitone index from 0 to 48, and onSizeChanged must fill keys before calcNote or onDraw can
 * use them. setPaper must supply nh before touches are handled. A first finger builds tempNote,
 * later fingers add chords to it, and lifting the first finger commits it when isTyping is set.
 * Each release ends the sound that the matching press started.
 */
package com.talretec.views

import Analytics.CrashReporter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.talretec.R
import com.dorroRo.player.AudioPool
import com.norraNo.dialogs.editInstrumentDialog.PickSoundFontDialog

import kotlin.math.abs

import valvaBex.DrawingDataBox
import valvaBex.note.GraceNote
import valvaBex.note.RegularNote
import valvaBex.note.notesDrawer.PageHolderView

/**
 * The height is fixed by R.dimen.keyboard_height, and the width is at least 29 white keys of
 * defaultKeyWidth.
 */
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class Keyboard(context: Context, attributes: AttributeSet) : View(context, attributes) {
    /**
     * Set in onSizeChanged to half the view height: black keys are this tall, and a touch below it
     * counts as lower (white-key zone).
     */
    var halfhei = 0f
    // Paper object
    var nh: DrawingDataBox? = null
    /**
     * Note built by the first finger's press, given chords by further fingers and committed on
     * ACTION_UP.
     */
    var tempNote: RegularNote? = null
    //for drawing
    var density = 0f // dpi
    /**
     * Radius 7 * density; white keys start at -corners so their top rounded corners fall outside
     * the view.
     */
    var corners = 0f
    /**
     * Index of the highlighted key; both 100 and -4 lie outside 0..48, so they highlight nothing.
     */
    var pressedIndex = 100
    /**
     * Indexed by semitone; white keys sit at 0, 2, 4, 5, 7 and so on, black keys at 1, 3, 6, 8, 10
     * and so on, and a key stays null if it does not fit the width.
     */
    val keys = arrayOfNulls<RectF>(NUM_OF_KEYS)
    val keyNames: Array<String>
    //for display
    var keyWidth = 0f
    /**
     * Sixty dp, scaled by size_multiplier; used for measuring, while keyWidth is recomputed from
     * the real width.
     */
    val defaultKeyWidth: Float
    /**
     * Derived from defaultKeyWidth and not updated when onSizeChanged changes keyWidth.
     */
    val halfKey: Float //half key width
    val blackKeys: Paint
    val blackHighlight: Paint
    val yellowKeys: Paint
    val yellowHighlight: Paint

    //player
    var cursorDefaultArticulation = RegularNote.Articulation.none
    var aw: AudioPool? = AudioPool(context, isInEditMode)
    /**
     * Value passed to calcNote for the first finger; calcNote treats -9 as a grace note and 0 as a
     * chord.
     */
    var notetype = 32
    /**
     * selects type of value to put in paper opposed to sound
     */
    var isTyping = true
    /**
     * X of the first finger, read only by ACTION_MOVE.
     */
    var firstx = 0
    /**
     * Maps an x position to a white key, then to a pitch and an octave, and either writes and
     * plays the note (isDown) or ends its sound.
     */
    fun calcNote(newx: Float, isLower: Boolean?, value: Int, isDown: Boolean) {
        var newx = newx
        val data = nh
        // keys[0] is null until onSizeChanged has run.
        if (data == null || keys[0] == null) return
        // pitch offset added to the index of the pressed key
        val offset: Int
        // Upper-half touches are shifted half a key so that the white key found lies next to the
        // black key; the offset then picks the semitone below it (0) or above the left one (2).
        if (!isLower!!) {
            if (data.key.key < 7) {
                offset = 0
                newx += halfKey
            } else {
                offset = 2
                newx -= halfKey
            }
        } else {
            // Offset 1 names the white key itself, since the release code subtracts 1 from index +
            // offset.
            offset = 1
        }
        var octave: Int
        pressedIndex = -4
        var index = -1
        var i = 0
        // Only white keys are scanned, stepping by 2 and one less after e and b.
        while (i < keys.size) {
            if (keys[i] != null) {
                if (newx >= keys[i]!!.left && newx <= keys[i]!!.right) {
                    index = i
                    break
                }
                // no black key after e and b: the next white key is one step closer
                if (i == 4 || i == 11 || i == 16 || i == 23 || i == 28 || i == 35 || i == 40 || i == 47) {
                    i--
                }
            }
            i += 2
        }
        pressedIndex = index
        // A touch in the density-wide gap between keys matches no key and only redraws.
        if (index < 0) {
            invalidate()
            return
        }
        // Example: index 16 gives octave 1 and index 4, then octave 4; the top key 48 gives index
        // 0 and octave 7.
        octave = index / 12
        if (index >= 7) {
            index -= octave * 12
        }
        octave += 3
        if (isDown) {
            val pitch = index + offset

            val found = data.note_cursor.found
            // Without a cursor the note is not written, but the sound below still plays.
            if (!found) {
                data.ERRORclickOnScreenToEnterNotes(context)
            } else {
                // stays false when a chord could not be attached to the note under the cursor
                var noteChanged = true
                // Clef 1 lowers the written octave by two.
                val noteOctave = if (found && data.getTrackCleffAt(data.cursorTrack, data.cursorIndex) == 1) {
                    octave - 2
                } else {
                    octave
                }
                if (tempNote != null) { // appending chord onto the last note
                    tempNote!!.addChord(pitch, noteOctave)
                } else {
                    // A grace note is added at once and never becomes tempNote.
                    if (value == -9) { //grace note
                        data.addNote(GraceNote(pitch, noteOctave, RegularNote.Articulation.none))
                    } else if (value == 0) { //chord
                        // Chord mode appends to the note under the cursor only when that note has
                        // type 0 and can be cast to RegularNote.
                        if (data.note_cursor.found //stays selected on last note
                                && data.trackNotesSize(data.cursorTrack) != 0
                                && data.getNote(data.cursorTrack, data.cursorIndex).type == 0) { //if note under note cursor is RegularNote
                            (data.getNote(data.cursorTrack, data.cursorIndex) as RegularNote).addChord(pitch, noteOctave)
                        } else {
                            noteChanged = false
                        }
                    } else { //regular note
                        // Held until ACTION_UP, so further fingers can add chords first.
                        tempNote = RegularNote(value, pitch, noteOctave, cursorDefaultArticulation)
                    }
                }
                if (noteChanged) {
                    if (data.trackNotesSize(0) == 1) {//first note in a new file
                        context as AppCompatActivity
                    } else if (data.trackNotesSize(0) == 3) {//thrid note in a new file
                        context as AppCompatActivity
                    } else if (data.trackNotesSize(0) == 4) {
                        context as AppCompatActivity
                    }
                    invalidate()
                }
            }
            // The pool is created again here if it was set to null.
            if (aw == null) {
                aw = AudioPool(context, isInEditMode)
            }
            // currentCleff reads the same track clef as above, or 0 without a cursor.
            octave = if (currentCleff == 1) {
                octave - 2
            } else {
                octave
            }
            // The instrument is the synth of the cursor's track, or the default sound font when no
            // cursor is set.
            if (data.note_cursor.found) {
                /**for the duration of the current note
                 * called for the syntheziser used for the
                 * current track
                 */
                aw?.test(pitch, octave,
                        data.tracks.get(data.cursorTrack).synth)
            } else {
                try {
                    aw?.test(pitch, octave,
                            PickSoundFontDialog.getDefault(context))
                } catch (e: Exception) {
                    CrashReporter.reporter?.sendDefaultErrorReport(e, "failed to load default instrument")
                }

            }

            invalidate() //display notes
        } else {
            // Setting noteDuration to the current soundPosition ends the sound now.
            if (aw != null) { //release note sound
                // Uses the octave after the clef shift, as the press does; an event sounds only while
                // its noteNumber matches the one started on the press.
                val noteNumber = (if (currentCleff == 1) octave - 2 else octave) * 12 + (index + offset) - 1
                for (i in 0 until aw!!.keyEvents.size) {
                    val event = aw!!.keyEvents.get(i)
                    if (event.noteNumber == noteNumber) {
                        event.noteDuration = event.soundPosition + 0
                    }
                }
            }

            invalidate()


            // invalidate only schedules a redraw, so the reset still clears the highlight on that
            // draw.
            pressedIndex = -4
        }
    }

    /**
     * Uses nh!!; calcNote reaches this only after checking that nh is not null.
     */
    val currentCleff: Int
        get() {
            val t = nh!!
            return if (t.note_cursor.found) {//if there is a note
                t.getTrackCleffAt(t.cursorTrack, t.cursorIndex)
            } else {
                0//default
            }
        }

    override fun onDraw(canvas: Canvas) {
        // The text colour fills the background, so the spaces between white keys show in it.
        canvas.drawColor(blackKeys.color)
        var i = 0
        while (i < keys.size) {
            if (keys[i] == null) {
                Log.i("null key", keyNames[i] + ':' + i)
            } else {
                // Labels are centred horizontally with their baseline 20 * density above the key's
                // bottom.
                canvas.drawRoundRect(keys[i]!!, corners, corners, yellowKeys)
                val textlen = blackKeys.measureText(keyNames[i])

                canvas.drawText(keyNames[i], (keys[i]!!.left + keys[i]!!.right - textlen) / 2, keys[i]!!.bottom - 20 * density, blackKeys)
                if (i == pressedIndex) {
                    canvas.drawRoundRect(keys[i]!!, corners, corners, yellowHighlight)
                }

                if (i == 4 || i == 11 || i == 16 || i == 23 || i == 28 || i == 35 || i == 40 || i == 47) {
                    i--
                }
            }
            i += 2
        }
        // Black keys are drawn second so they cover the upper half of the white keys; the index
        // skip jumps the missing e-f and b-c keys.
        i = 1
        while (i < keys.size) {
            if (keys[i] != null) {
                if (i == pressedIndex) {
                    canvas.drawRoundRect(keys[i]!!, corners, corners, blackHighlight)
                } else {
                    canvas.drawRoundRect(keys[i]!!, corners, corners, blackKeys)
                }
                if (i == 3 || i == 10 || i == 15 || i == 22 || i == 27 || i == 34 || i == 39 || i == 46) {
                    i++
                }
            }

            i += 2
        }
        val data = nh
        if (data != null) {
            if (data.tracksSize() == 1 && data.trackNotesSize(0) == 0) {
                val keysArrow = IntArray(2)
                getLocationOnScreen(keysArrow)
                val activity = context as AppCompatActivity
                keysArrow[0] = (keysArrow[0] + 3 * keyWidth).toInt()
                keysArrow[1] += height / 2
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Height is forced to the dimension; width is the larger of the parent width and 29
        // default key widths.
        val fixedHeight = context.resources.getDimension(R.dimen.keyboard_height).toInt()
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val old = MeasureSpec.getMode(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY))

        // 49 / 12 * 7 + 1 = 29 white keys.
        val ww = (keys.size / 12 * 7 + 1) * defaultKeyWidth

        if (ww < parentWidth) {
            setMeasuredDimension(parentWidth, fixedHeight)
        } else {
            setMeasuredDimension(ww.toInt(), fixedHeight)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        var x = 0f
        var right: Float
        var i: Int
        super.onSizeChanged(w, h, oldw, oldh)

        val whitenotes = keys.size / 12 * 7 //white notes
        // Integer division: a width of 1450 gives keyWidth 50.
        keyWidth = (0 + w / (whitenotes + 1)).toFloat()
        // Each white key ends density short of the next, leaving a gap.
        right = keyWidth - density

        corners = 7 * density
        halfHeightUpdate(h)
        i = 0
        while (i < keys.size) {
            if (right > w) {
                Log.i("stopped at", "" + i)
            } else {
                // White keys run from -corners to the full height h.
                keys[i] = RectF(x, -corners, right, h.toFloat())
                x += keyWidth
                right += keyWidth
                // no black key after e and b: the next white key is one step closer
                if (i == 4 || i == 11 || i == 16 || i == 23 || i == 28 || i == 35 || i == 40 || i == 47) {
                    i--
                }
            }
            i += 2
        }
        val length = halfhei
        // Each black key is 2/3 of a key wide and starts 2/3 into the white key on its left.
        x = 2f * keyWidth / 3f
        right = x + 2f * keyWidth / 3f
        i = 1
        while (i < keys.size) {
            if (right > w) {

            } else {
                // After e and b, x moves one extra keyWidth because there is no black key there.
                keys[i] = RectF(x, 0f, right, length)
                x += keyWidth
                right += keyWidth
                // skip the gap between e-f and b-c
                if (i == 3 || i == 10 || i == 15 || i == 22 || i == 27 || i == 34 || i == 39 || i == 46) {
                    i++
                    x += keyWidth
                    right += keyWidth
                }
            }
            i += 2
        }

    }

    private fun halfHeightUpdate(h: Int) {
        halfhei = (h / 2).toFloat()
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Handle touch events.
        if (ev == null) return false
        // With nh unset, returning false on ACTION_DOWN means the view receives no more events for
        // that gesture.
        if (nh == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                firstx = ev.getX(ev.actionIndex).toInt()
                calcNote(ev.getX(ev.actionIndex),
                        ev.getY(ev.actionIndex) > halfhei, notetype, true)
            }

            // Extra fingers pass 0, so they add a chord to tempNote or to the note under the
            // cursor.
            MotionEvent.ACTION_POINTER_DOWN -> calcNote(ev.getX(ev.actionIndex),
                    ev.getY(ev.actionIndex) > halfhei, 0, true)

            MotionEvent.ACTION_MOVE -> {
                val wiggle = abs(ev.getX(0) - firstx)
            }

            // The sound ends first, then tempNote is committed only when isTyping is set and the
            // cursor is found.
            MotionEvent.ACTION_UP -> {
                calcNote(ev.getX(ev.actionIndex),
                        ev.getY(ev.actionIndex) > halfhei, notetype, false)
                if (isTyping) {
                    if (tempNote != null) {//note created
                        val t = nh!!
                        if (!t.note_cursor.found) //stays selected on last note
                        {
                            t.ERRORclickOnScreenToEnterNotes(context)
                        } else {
                            t.addNote(tempNote!!)
                            tempNote = null
                        }
                    }
                } else {
                    tempNote = null
                }
            }

            // Cancel drops the pending note and lets each sound run pool.sampleRate positions
            // beyond its current soundPosition, instead of cutting it off.
            MotionEvent.ACTION_CANCEL -> {
                tempNote = null
                val pool = aw
                if (pool != null) {
                    for (i in 0 until pool.keyEvents.size) {
                        val event = pool.keyEvents.get(i)
                        event.noteDuration = event.soundPosition + pool.sampleRate
                    }
                }
                pressedIndex = -4
                invalidate()
            }

            // Releases the sound of the lifted finger only; tempNote is kept until the last finger
            // is lifted.
            MotionEvent.ACTION_POINTER_UP -> calcNote(ev.getX(ev.actionIndex),
                    ev.getY(ev.actionIndex) > halfhei, notetype, false)
        }
        return true
    }

    /**
     * Takes the drawing data that calcNote writes into, and creates the audio pool again if it was
     * null.
     */
    fun setPaper(s: PageHolderView) {
        nh = s.drawingData
        if (aw == null) {
            aw = AudioPool(context, isInEditMode)
        }
    }

    companion object {
        /**
         * Four 12-key octaves plus a closing do.
         */
        private val NUM_OF_KEYS = 49
    }

    init {
        //res Needs to be in construct to get translated

        val do_note = context.getString(R.string.do_musical_note)
        val re_note = context.getString(R.string.re_musical_note)
        val mi_note = context.getString(R.string.mi_musical_note)
        val fa_note = context.getString(R.string.fa_musical_note)
        val sol_note = context.getString(R.string.sol_musical_note)
        val la_note = context.getString(R.string.la_musical_note)
        val si_note = context.getString(R.string.si_musical_note)
        // The natural notes use translated names and the sharps use literal names, in semitone
        // order to match keys.
        keyNames = arrayOf<String>(
                do_note, "c#", re_note, "d#", mi_note, fa_note, "f#",
                sol_note, "g#", la_note, "a#", si_note,
                do_note, "c#", re_note, "d#", mi_note, fa_note, "f#",
                sol_note, "g#", la_note, "a#", si_note,
                do_note, "c#", re_note, "d#", mi_note, fa_note, "f#",
                sol_note, "g#", la_note, "a#", si_note,
                do_note, "c#", re_note, "d#", mi_note, fa_note, "f#",
                sol_note, "g#", la_note, "a#", si_note,

                do_note)

        // One dp in pixels, multiplied by the size_multiplier integer resource.
        density = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, this.resources.displayMetrics
        ) * context.resources.getInteger(R.integer.size_multiplier)
        val text = ContextCompat.getColor(context, R.color.text_color)
        val bar = ContextCompat.getColor(context, R.color.bar_color)

        defaultKeyWidth = density * 60f
        keyWidth = defaultKeyWidth

        halfKey = defaultKeyWidth / 2

        // blackKeys draws the background, the labels and the black keys.
        blackKeys = Paint()
        blackKeys.color = text
        blackKeys.strokeWidth = 5f
        blackKeys.textSize = 30f * density

        blackHighlight = Paint()
        blackHighlight.color = 0xFF3F3F3F.toInt()

        yellowKeys = Paint()
        yellowKeys.color = bar

        yellowKeys.strokeWidth = 30f
        yellowKeys.textSize = 30f * density

        yellowHighlight = Paint()
        yellowHighlight.color = ContextCompat.getColor(context, R.color.bar_with_shadow)
    }
}
