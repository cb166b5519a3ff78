/*
 * A ListView that serves as its own ListAdapter and builds each row from two parallel arrays:
 * labels supplies the text and the row count, imageIds the picture at the same position. Rows come
 * from one inflated layout and are recycled. Data-set observers are not kept, so nothing tells the
 * list when the arrays change.
 */
package com.talretec.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talretec.R;

public class ImageAndTextListView extends ListView implements ListAdapter {


    private int[] imageIds;
    private String[] labels;
    private LayoutInflater inflater;

    public ImageAndTextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor makes the list read its rows from this object.
        setAdapter(this);
    }

    public ImageAndTextListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAdapter(this);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        if(labels==null) return 0;
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // No labels, or a position past the end, returns null.
        if(labels==null || position >= labels.length) return null;
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and hasStableIds reports it as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its image and text are reset; a new one is inflated
        // without a parent. imageIds needs at least as many entries as labels, because both are
        // indexed by the same position.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.view_image_and_text_listview,null);
        }
        ((ImageView)convertView.findViewById(R.id.view_image_and_text_image)).setImageResource(imageIds[position]);
        ((TextView)convertView.findViewById(R.id.view_image_and_text_text)).setText(labels[position]);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return labels == null || labels.length == 0;
    }
}
