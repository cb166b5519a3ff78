/*
 * Dialog for editing a song's title and composer. setPaper must run before onCreateDialog, since
 * it stores the page holder and loads the saved composer that the dialog fields are filled from.
 * OK writes the title to the page holder and saves a non-empty composer to the preferences file
 * that setPaper reads.
 */
package com.norraNo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talretec.R;

import valvaBex.note.notesDrawer.PageHolderView;

public class songSettings extends DialogFragment {


    public EditText title;
    public TextView compose;
    public PageHolderView paper;
    public View vw;
    public String composer;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBuilder builder = new DialogBuilder(getActivity(), 13);
        builder.setTitle(R.string.action_settings);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        vw = inflater.inflate(R.layout.dialog_song_settings, null);
        title = (EditText) vw.findViewById(R.id.title);
        // Throws if setPaper has not been called, because paper is still null.
        title.setText(paper.getSave().songTitle);
        compose = (TextView) vw.findViewById(R.id.composer);
        // composer is null when no name was saved, and the field then keeps its layout text.
        if (composer!=null) {
            compose.setText(composer);
        }
        builder.v = vw;
        // A null listener means cancel just closes the dialog with no changes.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The title is always written back, even when it is empty.
                        paper.setSongTitle(title.getText().toString());

                        // An empty composer field saves nothing, so the earlier saved name stays.
                        if ( compose.getText().length() > 0 ) {
                            SharedPreferences settings =
                                    compose.getContext().getSharedPreferences( "talcumpowder", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString( "composer",
                                    compose.getText().toString() );
                            editor.commit();      // Give just this preference a quick save.
                        }
                    }
                }
        );
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any unconfirmed edits are lost when the fragment pauses.
        dismiss();
    }

    /** Sets the page holder and loads the saved composer name. */
    public void setPaper( PageHolderView pageHolder ) {
        paper = pageHolder;
        SharedPreferences settings = paper.getContext().getSharedPreferences( "talcumpowder", 0);
        // The null default lets onCreateDialog tell that no name has been saved.
        composer = settings.getString("composer", null);
    }
}
