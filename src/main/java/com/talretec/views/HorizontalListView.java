package com.talretec.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talretec.valvaBex.score.pages.PageAdapter;
import com.talretec.views.adapters.TrackAdapter;

/**
 * A horizontally scrolling view specialized in containing 
 * each page of a MusicXML document. 
 * */

public class HorizontalListView extends RecyclerView {

    private TrackAdapter adapter;
    private LinearLayoutManager layoutManager;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the RecyclerView skip re-measuring itself when only the adapter content changes.
        setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(HORIZONTAL);
        setLayoutManager(layoutManager);
        // This single adapter is kept for the view's lifetime; setData only feeds it new content.
        adapter = new TrackAdapter();
        setAdapter(adapter);
    }

    /**
     * Sets the required data to display all pages that combine to make
     * a single scrolling track. Each page is added in ascending order.
     * */

    public void setData(Activity activity, PageAdapter note_data, Keyboard keyboard) {
        adapter.setData(activity, note_data, keyboard);
    }

    /**
     * Returns the full displayed width of the track.
     * */

    public int getTotalWidth() {
        // Every page is taken to be as wide as d(0); e.g. 5 pages of 720 px give 3600.
        return adapter.getItemCount() * layoutManager.d(0).getWidth();
    }
}
