/*
 * Draws one measure of one track as a grid cell: the staff lines, the notes in the measure's
 * range, and a closing bar line unless the paginator reports a page break at that measure.
 * bindMeasure ties the view to the adapter, its data box, the track's note list and a MeasureData
 * whose per-track range gives the first and last note index plus offsets. onDraw steps a
 * TrackCursorState across those notes and passes each position to the adapter's shared cursor.
 * StaffLayout holds the staff geometry that this view and its sibling views share.
 */
package com.talretec.views.beta.measureListView.trackAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talretec.valvaBex.DrawingDataBox;
import com.talretec.valvaBex.drawing.DrawableNote;
import com.talretec.valvaBex.drawing.NoteEvent;
import com.talretec.views.beta.adapter.MeasureAdapter;
import com.talretec.views.beta.adapter.measure.MeasureData;
import com.talretec.views.beta.measureListView.trackAdapter.cursor.TrackCursorState;

import java.util.ArrayList;

public final class MeasureView extends View {
    private int trackIndex;
    private int measureIndex;
    public MeasureData thisMeasureData;
    private DrawingDataBox data;
    private MeasureAdapter adapter;
    private final TrackCursorState cursor;
    private ArrayList<DrawableNote> notes;

    /**
     * The indexes stay at -1 until bindMeasure runs; in the layout editor a sample box with one
     * note in track 0 is built so the view can render.
     */
    public MeasureView(Context context, AttributeSet attr) {
        super(context, attr);
        this.trackIndex = -1;
        this.measureIndex = -1;
        this.cursor = new TrackCursorState();
        if (this.isInEditMode()) {
            this.data = new DrawingDataBox(null, 3.0F);
            this.data.tracks.get(0).notes.add(new NoteEvent(16, 0, 4));
            this.thisMeasureData = new MeasureData(this.data);
            ArrayList<DrawableNote> notes = this.data.tracks.get(0).notes;
            this.notes = notes;
        }

    }

    public final void bindMeasure(MeasureAdapter adapter, int trackIndex, int measureIndex, MeasureData thisMeasure) {
        this.measureIndex = measureIndex;
        this.adapter = adapter;
        this.data = adapter.getData();
        this.trackIndex = trackIndex;
        ArrayList<DrawableNote> pg = this.data.tracks.get(trackIndex).notes;
        this.notes = pg;
        this.thisMeasureData = thisMeasure;
        this.cursor.setOffset(0);
        // Recycled views reuse the cursor, so it is reset here: the offset goes back to zero and
        // the cursor is tied to the track with one measure slot of width.
        this.cursor.setTrack(this.trackIndex, this.data, this.data.spacing[5]);
        this.cursor.measureIndex = measureIndex;
    }

    public final DrawingDataBox getData() {
        return this.data;
    }

    public final int getMeasureIndex() {
        return this.measureIndex;
    }

    public final MeasureData.MeasureRange getOurMeasure() {
        return this.thisMeasureData.getRange(this.trackIndex);
    }

    public final MeasureData getThismeasureData() {
        return this.thisMeasureData;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (this.isInEditMode()) {
            c.drawColor((int)(Math.random() * Integer.MAX_VALUE / 2));
        }

        MeasureData.MeasureRange mes = this.getOurMeasure();
        int m_w = this.getMeasureWidth();
        MeasureView.StaffLayout.instance.drawStaffLines(c, this.data);
        this.cursor.positions[0] = this.data.spacing[2];
        this.cursor.positions[1] = 0;
        // Each note in the range gets an equal share of the canvas; a 300 px canvas with start
        // index 2 and end index 4 holds three notes at 100 px each.
        this.cursor.setWidth(c.getWidth() / (mes.getEndIndex() + 1 - mes.getStartIndex()));
        int staffHeight = MeasureView.StaffLayout.instance.getMeasureHeight(this.data);
        // draw only once the view has been laid out at its measure size, otherwise ask for a new layout
        if (m_w == this.getMeasuredWidth() && m_w == c.getWidth() && staffHeight == this.getMeasuredHeight() && staffHeight == c.getHeight()) {
            // A start index at or past the note count means the track has no notes in this
            // measure. Only the measure starting at note 0 places the cursor, and if the cursor is
            // still not ready, placement is tried again at the view's right edge.
            if (this.notes.size() <= mes.getStartIndex()) {
                Log.i("TAG", "drawing empty measure[" + measureIndex + "] measurestart:" + mes.getStartIndex() + ", measureEnd:" + mes.getEndIndex());
                if (mes.getStartIndex() == 0) {
                    this.cursor.setLabel(mes.getStartIndex(), this.data, "measure is empty");
                    this.adapter.getCursor().setCursor(c, this.cursor, this);
                    if (!this.adapter.getCursor().isReady()) {
                        this.cursor.positions[0] = this.getWidth();
                        this.adapter.getCursor().setCursor(c, this.cursor, this);
                    }

                    Log.i("TAG", "cursor:" + this.adapter.getCursor().toString());
                }

                return;
            }

            this.cursor.setLabel(mes.getStartIndex(), this.data, "track[" + this.trackIndex + "].startNote");
            int startOffset = mes.getStartOffset();
            // With a nonzero start offset, the first note is drawn with that offset and the flag
            // true; the end note below uses false.
            if (startOffset == 0) {
                this.notes.get(mes.getStartIndex()).draw(c, this.data, this.cursor);
            } else {
                this.notes.get(mes.getStartIndex()).draw(c, this.data, this.cursor, startOffset, true);
            }

            this.adapter.getCursor().setCursor(c, this.cursor, this);

            int end = mes.getEndIndex();
            // Notes strictly between start and end are drawn whole; the end note is handled below
            // so that its offset can apply.
            for (int i = mes.getStartIndex() + 1; i < end; ++i) {
                this.cursor.setLabel(i, this.data, "middle notes:[" + this.trackIndex + "," + this.measureIndex + "]:" + i);
                String top = String.valueOf(i);
                c.drawText(top, 0, 1, this.cursor.positions[0], this.cursor.positions[1], this.data.notePaint);
                this.notes.get(i).draw(c, this.data, this.cursor);
                this.adapter.getCursor().setCursor(c, this.cursor, this);
            }

            // This is skipped when the range holds a single note, which was already drawn as the
            // start note.
            if (mes.getStartIndex() != mes.getEndIndex()) {
                this.cursor.setLabel(mes.getEndIndex(), this.data, "end notes:[" + this.trackIndex + "," + this.measureIndex + "]:" + mes.getEndIndex());
                DrawableNote endNote = this.notes.get(mes.getEndIndex());
                if (mes.getEndOffset() == 0) {
                    endNote.draw(c, this.data, this.cursor);
                } else {
                    // The offset is the note's width minus the end offset; a note 16 wide with an
                    // end offset of 4 is drawn with offset 12.
                    int offset = endNote.getWidth() - mes.getEndOffset();
                    endNote.draw(c, this.data, this.cursor, offset, false);
                }

                this.adapter.getCursor().setCursor(c, this.cursor, this);
            }

            if (!this.data.paginator.isPageBreak(this.measureIndex)) {
                this.drawStaffEnd(c);
            }

        } else {
            this.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are computed here and the parent's specs are ignored; onDraw checks the
        // laid-out size against these same values.
        int measureWidth = this.getMeasureWidth();
        int measureHeight = MeasureView.StaffLayout.instance.getMeasureHeight(this.data);
        this.setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap acts once on release. Returning true keeps the rest of
        // the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.adapter.getCursor().handleTouch(this.trackIndex, this.measureIndex, event);
            this.invalidate();
        }

        return true;
    }

    public final void setMeasureIndex(int measureIndex) {
        this.measureIndex = measureIndex;
    }

    public final void setThismeasureData(MeasureData thisMeasureData) {
        this.thisMeasureData = thisMeasureData;
    }

    private final int getMeasureWidth() {
        int count = this.thisMeasureData.getCount();
        // The width is one measure slot per count; a count of 4 with spacing[5] at 50 gives 200
        // px.
        return count * this.data.spacing[5];
    }

    private final void drawStaffEnd(Canvas canvas) {
        float x = canvas.getWidth();
        float top = this.data.spacing[4];
        float x2 = canvas.getWidth();
        // This draws a vertical line at the right edge, from the staff's top line down four line
        // gaps to its bottom line.
        float bottom = this.data.spacing[4] + 4 * this.data.spacing[1];
        canvas.drawLine(x, top, x2, bottom, this.data.notePaint);
    }


    /**
     * Stateless geometry shared through one instance; every value comes from the spacing table of
     * the data box passed in.
     */
    public static final class StaffLayout {
        public static final MeasureView.StaffLayout instance = new MeasureView.StaffLayout();

        public final int getStaffTop(DrawingDataBox data) {
            return data.spacing[4];
        }

        public final int getStaffBottom(DrawingDataBox data) {
            return this.getStaffTop(data) + data.spacing[1] * 4;
        }

        public final int getMeasureHeight(DrawingDataBox data) {
            // The height is spacing[7] plus spacing[3], the same for every view that measures
            // itself with this layout.
            return data.spacing[7] + data.spacing[3];
        }

        public final void drawStaffLines(Canvas c, DrawingDataBox data) {

            // the five lines of the staff
            int y = data.spacing[4];
            // There are five lines, starting at spacing[4] and stepped by spacing[1]; with 20 and
            // 10 they fall at 20, 30, 40, 50 and 60, matching getStaffBottom's 60.
            for (int line = 0; line <= 4; line++) {
                c.drawLine(0.0F, y, c.getWidth(), y, data.textPaint);
                y += data.spacing[1];
            }

        }

        private StaffLayout() {
        }
    }
}
