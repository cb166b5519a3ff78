/*
 * Runs a nine-page onboarding tutorial. Each page index picks a title and a description string
 * from two parallel arrays. The same index decides which of three phone mock-up images are dimmed
 * or swapped. createContentView finds the three image views and applies the current page's
 * highlight, and each later page change applies it again through updateHighlight. Finishing the
 * tutorial closes the host activity.
 */
package com.talretec.activities.onboardingActivities.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talretec.R;

import lib.common.ui.onboarding.pager.fragments.base.TutorialPagerFragment;

public class Fragment extends TutorialPagerFragment {

    /**
     * The three mock-up panes tinted for each page; they are null until createContentView assigns
     * them, so updateHighlight cannot run before that.
     */
    private ImageView paperPhoneView;
    private ImageView keyboardPhoneView;
    private ImageView actionBarPhoneView;
    /**
     * Indexed by page number alongside descriptionResIds; both arrays need the same length,
     * because the page count comes from descriptionResIds alone and getTitle would run past the
     * end of a shorter array.
     */
    private int[] titleResIds = {R.string.welcome,
            R.string.help_title_Type_Notes,
            R.string.help_title_Type_Notes,
            R.string.help_title_Edit_Notes,
            R.string.help_title_Navigate,
            R.string.help_title_Edit_Notes,
            R.string.help_title_Navigate,
            R.string.help_title_Type_Notes,
            R.string.help_title_Share_Music};

    private int[] descriptionResIds = {R.string.tutorial_click_arrow_continue,
            R.string.tutorial_type_notes_keyboard,
            R.string.tutorial_add_rests,
            R.string.tutorial_change_entered_notes_length,
            R.string.tutorial_move_keyboard_octave,
            R.string.tutorial_change_key_tempo_title,
            R.string.tutorial_change_pages,
            R.string.tutorial_add_instrument,
            R.string.tutorial_export_song};
    /**
     * ARGB with alpha 0xaa over black, so a filtered image is darkened but still visible;
     * clearColor has alpha zero, so under setColorFilter's default SRC_ATOP mode it leaves the
     * image unchanged.
     */
    private int dimColor = 0xaa000000;
    private int clearColor = 0x00ffffff;


    @Override
    protected CharSequence getDescription(final int page) {
        return getString(this.descriptionResIds[page]);
    }

    @Override
    protected int getPageCount() {
        // Nine entries, so pages run from 0 to 8.
        return this.descriptionResIds.length;
    }

    @Override
    protected void onFinish() {
        getActivity().finish();
    }


    @Override
    public void onAttach(final android.content.Context context) {
        super.onAttach(context);
    }

    @Override
    protected android.view.View createContentView(final LayoutInflater inflater,
                                                  final android.view.ViewGroup parentView) {
        // Because a non-null root is passed, the inflater attaches the layout to parentView and
        // returns parentView itself, so the lookups below search its newly added children.
        View rootView = inflater.inflate(R.layout.activity_onboarding_fragment_contentview, parentView);
        this.actionBarPhoneView = rootView.findViewById(R.id.action_bar_phone_view);
        this.paperPhoneView = rootView.findViewById(R.id.paper_phone_view);
        this.keyboardPhoneView = rootView.findViewById(R.id.keyboard_phone_view);
        // Has to follow the three lookups, since updateHighlight dereferences every view; this
        // paints whichever page is current when the content view is created.
        updateHighlight(getCurrentPage());


        return rootView;
    }

    @Override
    protected CharSequence getTitle(final int page) {
        return getString(this.titleResIds[page]);
    }


    public void updateHighlight(final int page) {
        // Cases are keyed on page - 1, so case -1 is page 0 and case 7 is page 8; any other value
        // falls to default and changes nothing.
        switch (page - 1) {
            case -1:
                this.actionBarPhoneView.setColorFilter(this.clearColor);
                this.paperPhoneView.setColorFilter(this.clearColor);
                this.keyboardPhoneView.setColorFilter(this.clearColor);

                break;
            // Page 1 (typing notes): only the keyboard pane stays clear.
            case 0:
                paperPhoneView.setColorFilter(dimColor);
                keyboardPhoneView.setColorFilter(clearColor);
                actionBarPhoneView.setColorFilter(dimColor);

                break;
            case 1:
                paperPhoneView.setImageResource(R.drawable.help_rests_clicked);
                paperPhoneView.setColorFilter(this.clearColor);
                keyboardPhoneView.setColorFilter(this.dimColor);
                actionBarPhoneView.setColorFilter(dimColor);
                break;
            // Page 3 leaves actionBarPhoneView as the previous page set it; several later cases
            // likewise change only some views, so what appears depends on the page shown before as
            // well as the current one.
            case 2:
                paperPhoneView.setImageResource(R.drawable.help_change_note_length);
                paperPhoneView.setColorFilter(this.clearColor);
                keyboardPhoneView.setColorFilter(this.dimColor);
                break;
            case 3:
                paperPhoneView.setImageResource(R.drawable.help_two_notes);
                paperPhoneView.setColorFilter(this.dimColor);
                keyboardPhoneView.setColorFilter(this.clearColor);
                keyboardPhoneView.setImageResource(R.drawable.help_keyboard_slide);
                actionBarPhoneView.setColorFilter(this.dimColor);
                actionBarPhoneView.setImageResource(R.drawable.help_actionbar);
                break;
            case 4:
                paperPhoneView.setColorFilter(this.clearColor);
                paperPhoneView.setImageResource(R.drawable.help_menu_settings);
                actionBarPhoneView.setColorFilter(this.clearColor);
                actionBarPhoneView.setImageResource(R.drawable.help_actionbar_menu);
                keyboardPhoneView.setColorFilter(this.dimColor);
                keyboardPhoneView.setImageResource(R.drawable.help_keyboard);


                break;
            case 5:
                actionBarPhoneView.setColorFilter(this.dimColor);
                actionBarPhoneView.setImageResource(R.drawable.help_actionbar);
                paperPhoneView.setImageResource(R.drawable.help_swipe);
                paperPhoneView.setColorFilter(this.clearColor);
                break;
            // Page 7 swaps only the paper image and keeps every filter from the page before.
            case 6:
                paperPhoneView.setImageResource(R.drawable.help_staff_plus_sign);
                break;
            case 7:
                paperPhoneView.setImageResource(R.drawable.help_menu_share);
                actionBarPhoneView.setColorFilter(this.dimColor);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPageChanged(final int oldPage, final int newPage) {
        super.onPageChanged(oldPage, newPage);
        // Runs after the base handling so the images match the page just selected.
        updateHighlight(newPage);
    }

}
