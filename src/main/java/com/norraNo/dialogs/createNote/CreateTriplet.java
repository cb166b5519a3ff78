/*
 * Offers six triplet choices in a two-row table and adds the chosen TripletNote to the page's
 * drawing data before closing. onCreateDialog wires listeners by table position while onClick
 * tells buttons apart by id, so the layout's order and ids must stay in step.
 */
package com.norraNo.dialogs.createNote;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.DialogFragment;

import com.talretec.R;
import com.norraNo.dialogs.DialogBuilder;

import valvaBex.note.TripletNote;
import valvaBex.note.notesDrawer.PageHolderView;

public class CreateTriplet extends DialogFragment implements View.OnClickListener{

	public	PageHolderView paper;

	@Override
	public void onClick(View v) {
		TripletNote note = null;
		int id = v.getId();
		// Ids 1 to 3 pass 0, 1 and 2 with length 4*16 = 64; ids 4 to 6 pass the same three values
		// with 2*16 = 32.
		if (id == R.id.triplet_1) {
			note = new TripletNote(0,4*16);
		} else if (id == R.id.triplet_2) {
			note = new TripletNote(1,4*16);
		} else if (id == R.id.triplet_3) {
			note = new TripletNote(2,4*16);
		} else if (id == R.id.triplet_4) {
			note = new TripletNote(0,2*16);
		} else if (id == R.id.triplet_5) {
			note = new TripletNote(1,2*16);
		} else if (id == R.id.triplet_6) {
			note = new TripletNote(2,2*16);
		}

		paper.getDrawingData().addNote(note);
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogBuilder builder = new DialogBuilder(getActivity(),10);
		builder.setTitle(R.string.triplet);
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_triplet,null);
		// The cast requires the layout root to be a TableLayout whose first two children are
		// TableRows of at least three children each.
		TableLayout tableLayout = (TableLayout) rootView;
		TableRow tableRow = (TableRow) tableLayout.getChildAt(0);
		tableRow.getChildAt(0).setOnClickListener(this);
		tableRow.getChildAt(1).setOnClickListener(this);
		tableRow.getChildAt(2).setOnClickListener(this);
		tableRow = (TableRow) tableLayout.getChildAt(1);
		tableRow.getChildAt(0).setOnClickListener(this);
		tableRow.getChildAt(1).setOnClickListener(this);
		tableRow.getChildAt(2).setOnClickListener(this);
		builder.setCustomView(rootView);
		return builder.create();
	}
	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
}
