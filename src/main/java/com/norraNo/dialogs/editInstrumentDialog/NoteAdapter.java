/*
 * Backs a spinner whose rows each show one image: the string items set the row count, and row n
 * shows images[n], so images needs at least as many entries as there are strings.
 */
package com.norraNo.dialogs.editInstrumentDialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talretec.R;

public class NoteAdapter extends ArrayAdapter<String>{
    public int[] images;
    public AppCompatActivity act;
    public NoteAdapter(@NonNull AppCompatActivity activity, int resource, int textViewResourceId, int[] images, @NonNull String[] objects) {
        super(activity, resource, textViewResourceId, objects);
        this.images = images;
        act=activity;
    }
    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Passing null makes drop-down rows use the same freshly inflated image view as the closed
        // spinner.
        return getView(position, null, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new view is inflated on every call rather than reusing convertView.
        convertView = act.getLayoutInflater().inflate(R.layout.dialog_edit_regular_note_spinner_adapter_empty_image_view,null,true);
        ((ImageView)convertView.findViewById(R.id.emptytextview)).setImageResource(images[position]);
        return convertView;
    }
}
