/*
 * Draws the staff lines for one track and the symbols that TrackPainter paints for it, sized as a
 * single measure slot; outside the layout editor, data is set only by bindTrack, so bindTrack must
 * run before the view is measured or drawn.
 */
package com.talretec.views.beta.measureListView.trackAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.talretec.valvaBex.CursorState;
import com.talretec.valvaBex.DrawingDataBox;
import com.talretec.valvaBex.TrackPainter;

public final class CleffView extends View {
    private int trackIndex;
    private final CursorState cursor = new CursorState();
    private DrawingDataBox data;

    public CleffView(Context c, AttributeSet attr) {
        super(c, attr);
        if (isInEditMode()) {
            this.data = new DrawingDataBox(null, 3.0F);
        }
    }

    public final void bindTrack(DrawingDataBox data, int track) {
        this.data = data;
        // This keeps the index stored on the track at position track, which is the value
        // paintTrack receives.
        this.trackIndex = this.data.tracks.get(track).index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isInEditMode()) {
            canvas.drawColor(Color.RED);
        }

        MeasureView.StaffLayout.instance.drawStaffLines(canvas, this.data);
        // Painting starts at the left edge, shifted down by spacing[3].
        this.cursor.positions[0] = 0;
        this.cursor.positions[1] = this.data.spacing[3];
        TrackPainter.paintTrack(this.trackIndex, canvas, this.cursor, this.data);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int l = this.data.spacing[5];
        this.setMeasuredDimension(l, MeasureView.StaffLayout.instance.getMeasureHeight(this.data));
    }
}
