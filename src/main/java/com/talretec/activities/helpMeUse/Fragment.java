/*
 * Builds a paged, display-only help screen for one part of the app, chosen by an integer type read
 * from the hosting activity's intent. For that type, inflateHelpView sets one title, a page text
 * array and a parallel array of view ids, and inflates a sample of the real UI into the help
 * container. Each page shows its text and paints the view for that page with a translucent
 * highlight, after clearing the one before. The texts, highlightIds, view and colour fields are
 * shared by every callback. They are rebuilt on each call to inflateHelpView, which onAttach and
 * onCreateView both make and getPageCount makes when nothing has been built yet.
 */
package com.talretec.activities.helpMeUse;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.talretec.R;
import com.talretec.activities.HelpMeUseDialog;

import reporting.ErrorReporter;
import shared.app.ui.dialog.paged.help.base.PagedHelpFragment;

public class Fragment extends PagedHelpFragment {

	/**
	 * Both colours stay -1 until inflateHelpView resolves them from resources.
	 */
	private int highlightColor = -1;
	private int clearColor = -1;
	/**
	 * Null until inflateHelpView runs; getPageCount uses a null highlightIds as its sign to build
	 * the page data itself.
	 */
	private String[] texts = null;
	private int[] highlightIds = null;
	private String title = null;
	/**
	 * The most recently inflated root; highlightPage and onPageChanged look up every highlight
	 * target inside it.
	 */
	private View view = null;

	/**
	 * Page i shows texts[i] and highlights the view with id highlightIds[i], so the two arrays are
	 * paired by index. The page count comes from highlightIds alone. Each call replaces every
	 * field, so the last call wins.
	 */
	private View inflateHelpView(int type){
		View v = getActivity().getLayoutInflater().inflate(R.layout.activity_help_me_use, null);

		ViewGroup layout = v.findViewById(R.id.help_me_use_layout);

		clearColor = ContextCompat.getColor(getActivity(), R.color.trans);
		highlightColor = ContextCompat.getColor(getActivity(), R.color.help_highlight_transparent);

		// For example, type 9 gives three pages: the whole container first, then the instrument
		// view, then the clef view.
		switch(type){
		case 8:
			title = getString(R.string.measure);
			texts = getResources().getStringArray(R.array.help_me_use_measure_metas_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_measure_metas_open_repeat, R.id.help_me_use_measure_metas_key_signature, R.id.help_me_use_measure_metas_time_signature, R.id.help_me_use_measure_metas_close_repeat};
			// Inflating into layout attaches the sample UI under the help container, so its ids
			// can be found from v.
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_measure_metas, layout);
			break;
		case 9:
			title = getString(R.string.instruments);
			texts = getResources().getStringArray(R.array.help_me_use_edit_instrument_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_edit_instrument_instrument, R.id.help_me_use_edit_instrument_cleff};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_edit_instrument, layout);
			break;
		case 3:
			title = getString(R.string.dynamic);
			texts = getResources().getStringArray(R.array.help_me_use_dynamic_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_dynamic_buttons, R.id.help_me_use_dynamic_seekbar};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_dynamic, layout);
			break;
		case 4:
			title = getString(R.string.triplet);
			texts = getResources().getStringArray(R.array.help_me_use_triplet_strings);
			// The last page points back at the whole container, so it highlights the full sample
			// again.
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_triplet_buttons, R.id.help_me_use_layout};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_triplet, layout);
			break;
		case 17:
			title = getString(R.string.news);
			texts = new String[]{getString(R.string.help_me_use_special_note_1), getString(R.string.help_me_use_special_note_2)};
			// Nothing is inflated here, so both pages highlight the empty container.
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_layout};
			break;
		case 5:
			title = getString(R.string.edit_note);
			texts = getResources().getStringArray(R.array.help_me_use_edit_note_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_edit_note_staff, R.id.help_me_use_edit_note_articulation, R.id.help_me_use_edit_note_length, R.id.up_note, R.id.down_note, R.id.help_me_use_edit_note_right, R.id.help_me_use_edit_note_left};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_edit_note, layout);

			break;
		case 6:
			title = getString(R.string.repeat);
			texts = getResources().getStringArray(R.array.help_me_use_repeat_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_repeat_open, R.id.help_me_use_repeat_close, R.id.help_me_use_repeat_delete_open, R.id.help_me_use_repeat_delete_close, R.id.help_me_use_layout};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_repeat, layout);

			break;
		case 11:
			title = getString(R.string.cleff);
			texts = getResources().getStringArray(R.array.help_me_use_edit_cleff_strings);
			// These ids must exist inside the inflated clef layout, because highlightPage finds
			// them through view.
			highlightIds =  new int[]{R.id.root, R.id.g, R.id.f};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_edit_cleff, layout);

			break;
		case 7:
			title = getString(R.string.action_settings);
			texts = getResources().getStringArray(R.array.help_me_use_8va_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_8va_up, R.id.help_me_use_8va_down, R.id.help_me_use_layout};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_8va, layout);

			break;

		case 2:
			title = getString(R.string.action_settings);
			texts = getResources().getStringArray(R.array.help_me_use_settings_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_settings_title, R.id.help_me_use_settings_tempo, R.id.help_me_use_settings_composer};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_settings, layout);

			break;

		case 10:
			title = getString(R.string.edit_note);
			texts = getResources().getStringArray(R.array.help_me_use_edit_rest_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_edit_rest_buttons, R.id.help_me_use_edit_rest_continue};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_edit_rest, layout);

			break;

		case 1:
			title = getString(R.string.complaints);
			texts = getResources().getStringArray(R.array.help_me_use_complaints_strings);
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.help_me_use_complaints_text, R.id.help_me_use_complaints_send_song, R.id.help_me_use_complaints_send_image, R.id.help_me_use_complaints_tutorial, R.id.help_me_use_complaints_continue, R.id.help_me_use_complaints_cancel};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_complaints, layout);

			break;

		case 16:
			title = getString(R.string.instruments);
			texts = new String[]{getString(R.string.help_me_use_choose_soundfont1), getString(R.string.help_me_use_choose_soundfont2), getString(R.string.help_me_use_choose_soundfont3)};
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.sample_button, R.id.new_button};
			getActivity().getLayoutInflater().inflate(R.layout.help_me_use_pick_sound_font, layout);

			break;

		case 15:
			title = getString(R.string.triplet);
			texts = new String[]{getString(R.string.help_me_use_edit_triplet_1), getString(R.string.help_me_use_edit_triplet_2), getString(R.string.help_me_use_edit_triplet_3)};
			// Pages 1 and 2 both highlight the same view; only their texts differ.
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.dialog_edit_triplet_clickable_2, R.id.dialog_edit_triplet_clickable_2};
			getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_triplet_note, layout);

			break;

		case 14:
			title = getString(R.string.lyrics_dialog_title);
			texts = new String[]{getString(R.string.help_me_use_lyrics_1), getString(R.string.help_me_use_lyrics_2), getString(R.string.help_me_use_lyrics_3), getString(R.string.help_me_use_lyrics_4)};
			highlightIds =  new int[]{R.id.help_me_use_layout, R.id.dialog_edit_lyrics_text, R.id.dialog_edit_lyrics_text, R.id.help_me_use_layout};
			getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_lyrics, layout);

			break;

		default:
			ErrorReporter.report("could not find help me use dialog", new String[]{"type:" + type});
			getActivity().finish();
			// One blank page over the empty help area keeps the pager consistent while it closes.
			texts = new String[]{""};
			highlightIds =  new int[]{R.id.help_me_use_layout};
		}
		

		// Must be set before highlightPage, which looks up ids through view.
		this.view = v;
		highlightPage(0);
		// Walks the whole inflated tree and removes click listeners from the container and every
		// descendant.
		clearClickListeners(layout);
		
		return v;
	}

	@Override
	protected CharSequence getPageText(int i) {
		return texts[i];
	}

	/**
	 * Builds the page data on demand if it has not been built yet. The result is the length of
	 * highlightIds, so texts must have at least that many entries for getPageText.
	 */
	@Override
	protected int getPageCount() {
		if(highlightIds == null){
			Intent intent = getActivity().getIntent();
			// A missing extra gives 0, which matches no case, so the default branch reports the
			// error and finishes the activity.
			int type = intent.getIntExtra(HelpMeUseDialog.CALLING_CLASS_EXTRA, 0);
			inflateHelpView(type);
		}
		return highlightIds.length;
	}

	/**
	 * Clears only the previous page by index (page - 1), which covers moving forward.
	 * onPageChanged clears the page that was left in any direction.
	 */
	public void highlightPage(int page){
		if(page > 0){
			int prev = highlightIds[page-1];
			view.findViewById(prev).setBackgroundColor(clearColor);
		}
		int current = highlightIds[page];
		// pages without an own view or text highlight the first entry
		if(current == 0 || page >= texts.length)
			current = highlightIds[0];
		view.findViewById(current).setBackgroundColor(highlightColor);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Intent intent = getActivity().getIntent();
		int type = intent.getIntExtra(HelpMeUseDialog.CALLING_CLASS_EXTRA, 0);
		inflateHelpView(type);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Intent intent = getActivity().getIntent();
		int type = intent.getIntExtra(HelpMeUseDialog.CALLING_CLASS_EXTRA, 0);
		return inflateHelpView(type);
	}
	
	/**
	 * Recurses depth first, so nested groups at any depth lose their listeners too.
	 */
	private void clearClickListeners(ViewGroup g){
		g.setOnClickListener(null);
		for(int i=0; i < g.getChildCount(); i++){
			View v = g.getChildAt(i);
			v.setOnClickListener(null);
			if(v instanceof ViewGroup)
				clearClickListeners((ViewGroup)v);
		}
	}

	@Override
	protected CharSequence getPageTitle(int i) {
		return title;
	}

	@Override
	protected void closeDialog() {
		getActivity().finish();
	}

	@Override
	protected void onPageChanged(int newPage, int oldPage) {
		// The base class handles the page change first, then the page left is cleared, so paging
		// back leaves no stale highlight, and the new page's target is highlighted.
		super.onPageChanged(newPage, oldPage);
		view.findViewById(highlightIds[oldPage]).setBackgroundColor(clearColor);
		// For example, going from page 3 to page 1 clears highlightIds[3] above. highlightPage(1)
		// then clears highlightIds[0] and highlights highlightIds[1].
		highlightPage(newPage);
	}
}
