/*
 * Provides the base for the small per-measure views drawn before a track's notes. Each view reads
 * layout attributes, takes the same fixed size and draws five staff lines, then hands off to the
 * subclass's drawStuff. It finally draws a tie when the track's measure starts with carried-over
 * length. Outside the layout preview, setData must run before measuring or drawing, since it fills
 * the lateinit editor and data, sets visibility and calls dataSet. The *OrderInMeasureMetas
 * getters chain clef or close repeat, then time, key and open repeat, each adding 1 only when
 * present.
 */
package com.norraNo.beta.measureListView.trackAdapter.measureMetaViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.norraNo.R
import com.norraNo.dialogs.MeasureMetaDialog
import valvaBex.DrawingDataBox
import valvaBex.MeasureData
import valvaBex.note.RegularNote
import valvaBex.note.notesDrawer.Editor
import valvaBex.note.regularNote.Draw

abstract class MeasureMetaViewBase : View {
    var measure: Int = 0
        private set
    var track: Int = 0
        private set
    /**
     * Read from data on first access and then cached, so the view keeps the size taken from the
     * first DrawingDataBox it sees.
     */
    val default_width: Int by lazy { data.measuredFields[5] }
    val defualt_height: Int by lazy { data.measuredFields[7] + data.measuredFields[3] } //all are the same height
    private val alwaysVisible: Boolean

    val nc: MetaDrawingSpacer = MetaDrawingSpacer()
    lateinit var editor: Editor
    lateinit var data: DrawingDataBox
        private set

    constructor(c: Context, attr: AttributeSet) : super(c, attr) {
        val typedArray = context.theme.obtainStyledAttributes(attr, R.styleable.MeasureMetaViewBase, 0, 0)
        try {
            // index 1: always visible, index 0: clickable
            alwaysVisible = typedArray.getBoolean(1, false)
            if (typedArray.getBoolean(0, true)) {
                // A clickable view opens a MeasureMetaDialog for its measure; the cast throws
                // unless the context is an AppCompatActivity.
                setOnClickListener {
                    MeasureMetaDialog().also {
                        it.setPaper(editor, measure)
                        it.show((context as AppCompatActivity).supportFragmentManager, "")
                    }


                }
            }
        } finally {
            typedArray.recycle()
        }


        if (isInEditMode) // For viewing in UI preview
            data = DrawingDataBox(context, 3F, Editor(context, null), 30 * 3F, 30 * 3F + 40 * 3F, (35 * 3F).toInt())
    }

    val cleffOrderInMeasureMetas: Int
        get() = if (measure == 0) {
            1
        } else closeRepeatOrderInMeasureMetas

    val closeRepeatOrderInMeasureMetas: Int
        get() = if (measure > 0 && data.measureMetaData.containsCloseRepeat(measure - 1)) {
            1
        } else {
            0
        }

    val keySignatureOrderInMeasureMetas: Int
        get() = if (data.measureMetaData.containsKeyChange(measure) != -1) {
            timeSignatureOrderInMeasureMetas + 1
        } else {
            timeSignatureOrderInMeasureMetas
        }

    val openRepeatOrderInMeasureMetas: Int
        get() = if (data.measureMetaData.containsOpenRepeat(measure)) {
            keySignatureOrderInMeasureMetas + 1
        } else {
            keySignatureOrderInMeasureMetas
        }

    val timeSignatureOrderInMeasureMetas: Int
        get() = if (data.measureMetaData.containsTimeChange(measure) != 0.toByte()) {
            cleffOrderInMeasureMetas + 1
        } else {
            cleffOrderInMeasureMetas
        }

    val measureData: MeasureData

        get() = editor.measures[measure]


    abstract val debugColor: Int

    public final override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isInEditMode) canvas.drawColor(debugColor)


        // five staff lines, so it looks like music
        var lineY = data.measuredFields[4]
        for (i in 0..4) {

            canvas.drawLine(0F, lineY.toFloat(), canvas.width.toFloat(), lineY.toFloat(), data.bars)
            lineY += data.measuredFields[1]
        }


        // Every draw restarts the spacer at x = measuredFields[3], y = 0, and the subclasses
        // offset from there.
        nc.x = data.measuredFields[3]
        nc.y = 0

        drawStuff(canvas)


        // draw 'ties' to beginning of 'repeated' measure, from the other note.
        val trackAtMeasure = measureData.getTrackAtMeasure(track)
        if (trackAtMeasure.startLength != 0) { //avoid crash.
            if (data.getNote(track, trackAtMeasure.startIndex) is RegularNote) {
                val masterNote = data.getNote(track, trackAtMeasure.startIndex) as RegularNote

                val y = data.key.reCalcNote(masterNote.name, masterNote.octave, data.tracks[track], trackAtMeasure.startIndex, data)


                // x2 lies left of this view: it steps back over the (orderInMeasureMetas - 1) meta
                // views before it, then further left by the previous measure's scaled width
                // divided by its note count. Because it reads measure - 1, this branch expects
                // measure > 0.
                val x2: Int = ((orderInMeasureMetas - 1F) * -default_width - (editor.measures[measure - 1].largestMeasureWidth * data.measuredFields[5] + data.measuredFields[2]) / editor.measures[measure - 1].getTrackAtMeasure(track).noteCount).toInt()
                // x3 reaches past this view's right edge, across the meta views up to the open
                // repeat. With width 50, default_width 50, order 1, open-repeat order 3 and
                // measuredFields[2] = 5, x3 is 155.
                val x3 = width + default_width * (this.openRepeatOrderInMeasureMetas - orderInMeasureMetas) + data.measuredFields[2]


                Draw.drawTie(canvas, Point(x2, y), Point(x3, y), data)
            }
        }
    }

    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(default_width, defualt_height)
    }


    fun setData(view: Editor, measure: Int, track: Int) {
        editor = view
        data = view.data
        this.measure = measure
        this.track = track
        // editor and data are assigned first because shouldBeVisible and dataSet read them. Hidden
        // views use GONE so they take no space in the row.
        visibility = if (shouldBeVisible || alwaysVisible) View.VISIBLE else View.GONE
        dataSet()
        invalidate()
    }

    abstract val orderInMeasureMetas: Int

    abstract fun drawStuff(canvas: Canvas)

    abstract fun dataSet()

    abstract val shouldBeVisible: Boolean
}
