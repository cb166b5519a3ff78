/*
 * Shows a horizontal row of image options that stands in for a radio button group. setOptions
 * builds the RadioAdapter from the drawable ids and the selection callback and attaches it.
 * setSelected then forwards a selection to that adapter, so it must not be called before
 * setOptions.
 */
package com.talretec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talretec.views.adapters.RadioAdapter;

/**
 * Recycle view acting as a replacement for the standard RadioButton
 * */
public class HorizontalRadioView extends RecyclerView {
    private LinearLayoutManager layoutManager;
    private RadioAdapter adapter;

    public HorizontalRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(HORIZONTAL);
        // No adapter is attached here; the list stays empty until setOptions supplies one.
        setLayoutManager(layoutManager);
    }

    public void setOptions(int[] drawables, AdapterView.OnItemSelectedListener applyCallback) {
        adapter = new RadioAdapter(drawables, applyCallback);
        setAdapter(adapter);
    }

    /**
     * Precondition: setOptions has already run, because the adapter field is only assigned there.
     */
    public void setSelected(int image) {
        adapter.setSelection(image);
        invalidate();
    }

}
