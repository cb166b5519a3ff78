/*
 * Shows a two-button clef picker over a page view: the treble button adds CleffNote(0) to the
 * page's drawing data, any other clicked view adds CleffNote(1), and the dialog then closes. The
 * caller must set paper before a button is clicked.
 */
package com.norraNo.dialogs.createNote;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.talretec.R;
import com.norraNo.dialogs.DialogBuilder;

import valvaBex.note.CleffNote;
import valvaBex.note.notesDrawer.PageHolderView;

public class CreateCleffNote extends DialogFragment implements View.OnClickListener{


	public PageHolderView paper;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_create_cleff_note_trebel) {
			paper.getDrawingData().addNote(new CleffNote(0));
		}else{
			paper.getDrawingData().addNote(new CleffNote(1));
		}
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogBuilder builder = new DialogBuilder(getActivity(),8);
		builder.setTitle(R.string.cleff);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_cleff_note,null);
		view.findViewById(R.id.dialog_create_cleff_note_trebel).setOnClickListener(this);
		view.findViewById(R.id.dialog_create_cleff_note_bass).setOnClickListener(this);
		builder.setCustomView(view);
		return builder.create();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closing on pause means the dialog is never restored after the screen is left or
		// recreated.
		dismiss();
	}
}
