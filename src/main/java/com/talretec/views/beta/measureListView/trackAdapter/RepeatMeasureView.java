/*
 * Draws the staff lines and a repeat sign, whose form SignaturePainter.drawRepeat picks from
 * openRepeat (true by default). The view is sized like a single measure slot. Outside the layout
 * editor, setData must supply the data box before the view is measured or drawn.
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

public final class RepeatMeasureView extends View {
    private DrawingDataBox data;
    private boolean openRepeat = true;
    private CursorState cursor = new CursorState();

    public RepeatMeasureView(Context c, AttributeSet attr) {
        super(c, attr);
        if (this.isInEditMode()) {
            this.data = new DrawingDataBox(null, 3.0F);
        }

    }

    public final boolean getOpenRepeat() {
        return this.openRepeat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isInEditMode()) {
            canvas.drawColor(Color.MAGENTA);
        }

        MeasureView.StaffLayout.instance.drawStaffLines(canvas, this.data);
        // Painting starts spacing[3] in from the left, at the top. Cursor drawing is switched off
        // while the repeat sign is painted and switched on again afterwards.
        this.cursor.positions[0] = this.data.spacing[3];
        this.cursor.positions[1] = 0;
        this.data.drawCursor = false;
        boolean open = this.openRepeat;
        SignaturePainter.drawRepeat(canvas, open, this.cursor, this.data);
        this.data.drawCursor = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec ) {
        int l = this.data.spacing[5];
        this.setMeasuredDimension(l, MeasureView.StaffLayout.instance.getMeasureHeight(this.data));
    }

    public final void setData(DrawingDataBox data) {
        this.data = data;
    }

    public final void setOpenRepeat(boolean open) {
        this.openRepeat = open;
    }

}
