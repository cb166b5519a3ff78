/*
 * Shows one page of notation through a NotesDrawer, which comes from a PageAdapter or is set
 * directly; setPage supplies the page index. The view's height is the sum of all track heights
 * plus spacing[3]. onMeasure stores the track part of that height in spacing[8] of the shared data
 * box. onDraw paints the page, moves the adapter to the next page, reports a missing cursor when
 * the box's page number is this page, and requests a new layout when the measured height no longer
 * matches the tracks. Touches go to the data box's menu together with this page index.
 */
package com.talretec.views.noteScriptPagerList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talretec.valvaBex.DrawingDataBox;
import com.talretec.valvaBex.drawing.NotesDrawer;
import com.talretec.valvaBex.drawing.pager.PageAdapter;

public final class SinglePage extends View
{
    public SinglePage(Context c, AttributeSet attrs)
    {
        super(c, attrs);
    }

    private final int getTracksHeight()
    {
        int totalHeight = 0;
        NotesDrawer drawer = notesDrawer;
        if (drawer != null)
        {
            DrawingDataBox box = drawer.dataBox;
            int trackCount = box.getTrackCount();
            for (int i = 0; i < trackCount; i++)
            {
                totalHeight += box.getTrackHeight(i);
            }
            // Example: three tracks of height 100 sum to 300, and with spacing[3] of 20 the method
            // returns 320.
            return totalHeight + box.spacing[3];
        }
        // Throws NullPointerException when no drawer is set, so an adapter or drawer must be set
        // first.
        throw null;
    }

    public final int getPage()
    {
        return page;
    }

    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        NotesDrawer drawer = notesDrawer;
        if (drawer != null)
        {
            drawer.drawPage(canvas, page);
        }
        else
        {
            throw null;
        }
        PageAdapter pageAdapter = adapter;
        if (pageAdapter == null)
        {
            throw null;
        }
        // Every draw advances the adapter to the page after this one.
        pageAdapter.setPage((page + 1));
        NotesDrawer currentDrawer = notesDrawer;
        if (currentDrawer == null)
        {
            throw null;
        }
        DrawingDataBox box = currentDrawer.dataBox;
        boolean flag = box.hasValidCursor();
        // A lost cursor is reported only on the page the data box points at, with the click
        // position and the view size attached.
        if (!flag && currentDrawer.dataBox.pageNumber == page)
        {
            ErrorReporter.Companion
                    .report("failed to find cursor",
                            new String[]
                                    {("click xy [" + box.cursorX + ", " + box.cursorY) + " ]",
                                            "dimensions [" + getMeasuredWidth() + ", " + getMeasuredHeight()
                                                    + " ]"});
        }
        // the layout is refreshed whenever the track heights no longer match the measured height
        flag = getMeasuredHeight() != getTracksHeight();
        if (flag)
        {
            requestLayout();
        }
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a drawer, the view keeps the size that super.onMeasure gave it.
        if (notesDrawer == null) return;

        DrawingDataBox box = notesDrawer.dataBox;
        // spacing[8] holds the track total alone, so spacing[3] plus spacing[8] equals
        // getTracksHeight.
        box.spacing[8] = getTracksHeight() - box.spacing[3];

        int height = (box.spacing[3] + box.spacing[8]);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        NotesDrawer drawer = notesDrawer;
        if (drawer != null)
        {
            drawer.dataBox.menu.handleTouch(event, this, page);
            // Once a drawer exists, every touch is consumed.
            return true;
        }
        throw null;
    }

    private NotesDrawer notesDrawer;
    private PageAdapter adapter;
    private int page;

    public final void setAdapter(PageAdapter a)
    {
        this.adapter = a;
        notesDrawer = a.getDrawingEngine();
        // A new drawer can change the track heights, so layout is requested again.
        requestLayout();
    }

    public final void setNotesDrawer(NotesDrawer nd)
    {
        notesDrawer = nd;
        requestLayout();
    }

    public final void setPage(int newPage)
    {
        // Only the index changes here; no redraw or layout is requested.
        page = newPage;
    }
}
