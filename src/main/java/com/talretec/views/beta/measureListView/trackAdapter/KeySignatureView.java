/*
 * Draws the staff lines and a key signature for one track at one measure, sized like a single
 * measure slot. bindKeySignature reads the key in effect at that measure as a count of fifths and
 * takes a position from the first note of the measure's range. onDraw then paints both with
 * SignaturePainter. Outside the layout editor the view must be bound before it is measured or
 * drawn, since data is set only there.
 */
package com.talretec.views.beta.measureListView.trackAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.talretec.valvaBex.CursorState;
import com.talretec.valvaBex.DrawingDataBox;
import com.talretec.valvaBex.SignaturePainter;
import com.talretec.views.beta.adapter.measure.MeasureData;

public final class KeySignatureView extends View {
    private int fifths;
    private int xPosition;
    private DrawingDataBox data;
    private CursorState cursor = new CursorState();

    public KeySignatureView(Context c, AttributeSet attr) {
        super(c, attr);
        if (isInEditMode()) {
            this.data = new DrawingDataBox(null, 3.0F);
        }
    }

    public final void bindKeySignature(DrawingDataBox data, int track, int measureIndex, MeasureData.MeasureRange measureData) {
        this.data = data;
        this.fifths = data.measures.getEffectiveKeySignature(measureIndex);
        // The value getNoteY gives for the range's first note becomes the first argument of
        // drawKeySignature.
        this.xPosition = data.getNoteY(track, measureData.getStartIndex());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isInEditMode()) {
            canvas.drawColor(Color.GREEN);
        }

        int[] positions = this.cursor.positions;
        // Painting starts spacing[3] in from the left, at the top of the view.
        positions[0] = this.data.spacing[3];
        positions[1] = 0;
        // the cursor is hidden while the key signature is drawn and restored afterwards
        boolean ov = this.data.drawCursor;
        this.data.drawCursor = false;
        MeasureView.StaffLayout.instance.drawStaffLines(canvas, this.data);
        SignaturePainter.drawKeySignature(this.xPosition, canvas, this.fifths, this.cursor, this.data);
        this.data.drawCursor = ov;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int l = this.data.spacing[5];
        this.setMeasuredDimension(l, MeasureView.StaffLayout.instance.getMeasureHeight(this.data));
    }
}
