/*
 * Draws one measure's time signature on a staff. setData supplies the shared drawing data and
 * looks up the encoded signature for a measure index. onMeasure sizes the view from that data, and
 * onDraw paints the staff lines and then the signature. Outside the editor preview, setData must
 * run before layout or drawing, because only edit mode creates a data box in the constructor.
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
import com.talretec.valvaBex.model.time.TimeSignatures;

public final class TimeSignatureView extends View
{
    private DrawingDataBox data;
    private int timeSignatureCode;

    public TimeSignatureView(Context c, AttributeSet attr)
    {
        super(c, attr);
        this.drawBuffer = new CursorState();
        // Stays at a 4/4 encoding until setData replaces it.
        timeSignatureCode = TimeSignatures.encode(4, 4);
        if (isInEditMode())
        {
            data = new DrawingDataBox(null, 3.0F);
        }
    }

    protected final void onDraw(Canvas canvas)
    {
        if (isInEditMode())
        {
            canvas.drawColor(Color.BLUE);
        }
        // The painter reads its starting point from this buffer: x is the value in spacing[1] and
        // y is zero.
        drawBuffer.position[0] = this.data.spacing[1];
        drawBuffer.position[1] = 0;
        // Overlays are off only while the staff and signature paint, and are switched back on
        // afterwards, so the box passed to setData keeps overlays on.
        data.drawOverlays = false;
        MeasureView.StaffLayout.instance.drawStaffLines(canvas, data);

        SignaturePainter.drawTimeSignature(canvas, timeSignatureCode, drawBuffer, data);
        data.drawOverlays = true;
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int l_width = this.data.spacing[5];
        int l_height = MeasureView.StaffLayout.instance.getMeasureHeight(data);
        setMeasuredDimension(l_width, l_height);
    }

    public final void setData(DrawingDataBox data, int measureIndex)
    {
        this.data = data;
        this.timeSignatureCode = data.measures.getTimeSignature(measureIndex);
    }

    private CursorState drawBuffer;
}
