/*
 * Shows a score as a sideways-scrolling grid of measures and acts as the PageAdapter that the
 * drawing engine talks to. The constructor builds a DrawingDataBox scaled to the screen and wraps
 * it in a DrawingEngine. It then hands the engine's data to a MeasureAdapter, so the engine and
 * the adapter draw from one data box. Page, note and refresh calls go to the adapter, editing and
 * page selection go to PageAdapter.SheetMusicContractHelper, and title and file loading go to the
 * cursor controller of the stored data box.
 */
package com.talretec.views.beta;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.recent.RecentFile;

import com.talretec.R;
import com.talretec.valvaBex.DrawingDataBox;
import com.talretec.valvaBex.drawing.DrawableNote;
import com.talretec.valvaBex.drawing.DrawingEngine;
import com.talretec.valvaBex.drawing.contract.PageAdapter;
import com.talretec.views.beta.adapter.MeasureAdapter;

import java.io.File;

public final class SheetMusicView extends RecyclerView implements PageAdapter {

    private GridLayoutManager gridLayoutManager;
    private DrawingDataBox drawingData;
    private final DrawingEngine drawingEngine;
    private final MeasureAdapter adapter;

    public SheetMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float r = getScreenDensity();
        DrawingDataBox drawingDataBox = new DrawingDataBox(this, r);
        this.drawingEngine = new DrawingEngine(this, drawingDataBox);
        this.drawingData = getDrawingEngine().data;
        // Horizontal, so spans stack tracks vertically while measures scroll sideways. It starts
        // with one span until setColumnCount runs.
        this.gridLayoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
        this.adapter = new MeasureAdapter(getDrawingEngine().data, this);

        this.setLayoutManager(gridLayoutManager);
        this.setAdapter(this.adapter);
        this.getDrawingEngine().data.drawCursor = false;
    }

    private final float getScreenDensity() {
        Resources res = getContext().getResources();
        // The result is the pixels for one sp times the size_multiplier integer resource; with 1
        // sp at 2.0 px and a multiplier of 3, the box is built with 6.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, res.getDisplayMetrics())* getContext().getResources().getInteger(R.integer.size_multiplier);
    }

    @Override
    public void setEditable(boolean value) {
        PageAdapter.SheetMusicContractHelper.setEditable(this, value);
    }

    @Override
    public void updatePage(int pageIndex) {
        this.adapter.setPage(pageIndex);
    }

    @Override
    public DrawingDataBox getDrawingData() {
        return this.drawingData;
    }

    @Override
    public DrawingEngine getDrawingEngine() {
        return this.drawingEngine;
    }

    public final GridLayoutManager getGridLayoutManager() {
        return this.gridLayoutManager;
    }

    @Override
    public void setDrawingData(DrawingDataBox drawingData) {
        // This replaces only the box that getDrawingData returns, which setSongTitle and
        // openLastFile use; the engine and the adapter keep the box they got in the constructor.
        this.drawingData = drawingData;
    }

    public final void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        // This only stores the reference and does not call setLayoutManager; setColumnCount
        // changes the span count of whichever manager is stored.
        this.gridLayoutManager = gridLayoutManager;
    }

    @Override
    public void setPage(int pageIndex) {
        PageAdapter.SheetMusicContractHelper.setPage(this, pageIndex);
    }

    @Override
    public void setSongTitle(String title) {
        this.getDrawingData().cursorController.setTitle(title);
    }

    @Override
    public void setColumnCount(int val) {
        // The span count follows the track count of the engine's data, so three tracks give three
        // stacked rows.
        int c = this.getDrawingEngine().data.getTrackCount();
        // a grid needs at least one span
        if (c == 0) {
            c = 1;
        }
        this.gridLayoutManager.setSpanCount(c);
    }

    @Override
    public void refresh() {
        this.adapter.refresh();
    }

    @Override
    public void addNote(DrawableNote n) {
        this.adapter.addNote(n);
    }

    @Override
    public void openLastFile() {
        // A file is loaded only when a recent path is recorded and the file still exists;
        // otherwise nothing happens.
        String last = RecentFile.lastPath;
        if (last!= null) {
            File file = new File(last);
            if (file.exists()) {
                this.getDrawingData().cursorController.loadFile(file, this);
            }

        }

    }
}
