/*
 * A vertical RecyclerView that shows pages through a NoteScriptAdapter and acts as the
 * PageTurnListener for it, exposing the adapter's DrawingEngine and that engine's DrawingData. A
 * page turn steps the value from layoutManager.m() by one and passes it back through setPage. The
 * view's style attribute sets a flag on the drawing data, and loadSongFile loads the file named by
 * AppPaths.trackerFilePath into that data.
 */
package com.talretec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;

import com.talretec.common.AppPaths;
import com.talretec.valvaBex.DrawingData;
import com.talretec.valvaBex.drawing.DrawingEngine;
import com.talretec.valvaBex.drawing.paging.PageTurnListener;
import com.talretec.resources.StyleAttrs;
import com.talretec.views.noteScriptPagerList.NoteScriptAdapter;

public class NoteScriptPagerList extends RecyclerView implements PageTurnListener {

    @Override
    public DrawingEngine getDrawingEngine() {
        return pageAdapter.drawingEngine;
    }

    private LinearLayoutManager layoutManager;
    private NoteScriptAdapter pageAdapter;
    private String songTitle;

    public NoteScriptPagerList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.setLayoutManager(layoutManager);
        // set and use adapter
        pageAdapter = new NoteScriptAdapter(this.getContext(), this);
        this.setAdapter(pageAdapter);
        loadAttributes(attrs);
    }

    /**
     * Reads the first entry of StyleAttrs.NoteScript as a boolean, defaulting to true, and
     * recycles the TypedArray even if the read throws.
     */
    private void loadAttributes(final AttributeSet attrs) {
        final TypedArray attr = getContext().getTheme().obtainStyledAttributes(
                attrs, StyleAttrs.NoteScript, 0, 0);
        try {
            this.getDrawingData().styleFlag = attr.getBoolean(0, true);
        } finally {
            attr.recycle();
        }
    }

    @Override
    public DrawingData getDrawingData() {
        return this.getDrawingEngine().drawingData;
    }

    @Override
    public void turnPage(final boolean isNext) {
        // No bounds check here; the stepped value goes straight to setPage.
        int position = layoutManager.m();
        if(isNext)position++;
        else position--;
        setPage(position);
    }

    @Override
    public void setPage(final int x) {
        layoutManager.d(x);
    }


    public void setSongTitle(final String songTitle) {
        // only reads the current title; the new one is not stored
        final String titleBefore = this.songTitle;
    }


    /**
     * Does nothing when no path is set, and only logs when the file is missing.
     */
    public void loadSongFile() {
        final String fileName = AppPaths.trackerFilePath;
        Log.i("customer tracker file", fileName + "");
        if (fileName == null)
            return;
        final File file = new File(fileName);
        if (file.exists()) {
            this.getDrawingData().fileLoader.load(file);
        } else {
            Log.i("file doesnt exist", file.toString());
        }
    }


}
