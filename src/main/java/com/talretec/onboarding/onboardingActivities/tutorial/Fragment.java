/*
 * Supplies a Leanback onboarding flow of nine pages, whose titles and descriptions come from two
 * parallel string-resource arrays, over a phone mock-up made of three image views. The content
 * view is inflated once and its image views are kept in fields. updateHighlight is applied to the
 * current page at that point and again on every page change, dimming or clearing each part and
 * swapping its picture. Finishing the flow finishes the host activity.
 */
package com.talretec.onboarding.onboardingActivities.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.app.OnboardingFragment;

import com.talretec.onboarding.R;

public class Fragment extends OnboardingFragment {

    public ImageView action;
    public ImageView paper;
    public ImageView keyboard;

    /**
     * Indexed by page in step with pageDescriptions; it needs at least as many entries, since the
     * page count comes from the other array.
     */
    public final int[] pageTitles = new int[] {
            R.string.welcome,
            R.string.help_title_Type_Notes,
            R.string.help_title_Type_Notes,
            R.string.help_title_Edit_Notes,
            R.string.help_title_Navigate,
            R.string.help_title_Edit_Notes,
            R.string.help_title_Navigate,
            R.string.help_title_Type_Notes,
            R.string.help_title_Share_Music
    };

    /**
     * Its length, nine, sets the page count.
     */
    public final int[] pageDescriptions = new int[] {
            R.string.tutorial_click_arrow_continue,
            R.string.tutorial_type_notes_keyboard,
            R.string.tutorial_add_rests,
            R.string.tutorial_change_entered_notes_length,
            R.string.tutorial_move_keyboard_octave,
            R.string.tutorial_change_key_tempo_title,
            R.string.tutorial_change_pages,
            R.string.tutorial_add_instrument,
            R.string.tutorial_export_song,
    };

    /**
     * Creates the views for the background of the fragment.
     */
    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the fragment with no background view.
        return null;
    }

    /**
     * Creates the views for the content of the fragment.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View mainContainer = inflater.inflate(R.layout.activity_onboarding_fragment_contentview, container, false);


        action = mainContainer.findViewById(R.id.action_bar_phone_view);
        paper = mainContainer.findViewById(R.id.paper_phone_view);
        keyboard = mainContainer.findViewById(R.id.keyboard_phone_view);

        // The three fields must be set before this call, since updateHighlight uses all of them.
        updateHighlight(getCurrentPageIndex());

        return mainContainer;
    }

    /**
     * Creates the views for the foreground of the fragment.
     */
    @Override
    public View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_onboarding_fragment_foreground,null);
    }

    /**
     * Returns the number of pages in the onboarding flow.
     */
    @Override
    public int getPageCount() { return pageDescriptions.length; }

    /**
     * Returns the main title for the page at index.
     */
    @Override
    public CharSequence getPageTitle(int index) {
        // index runs from 0 to getPageCount() - 1, which both arrays cover.
        return getString(pageTitles[index]);
    }

    /**
     * Returns the description for the page at index.
     */
    @Override
    public CharSequence getPageDescription(int index) {
        return getString(pageDescriptions[index]);
    }

    @Override
    public void onFinishFragment() {
        // Ending the flow closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onPageChanged(int newPageIndex, int previousPageIndex) {
        updateHighlight(newPageIndex);
    }

    /**
     * The switch shifts pages by one, so page 0 is case -1 and page 8 is case 7; any other index
     * hits default and changes nothing. Each case sets only some views, so what shows depends on
     * earlier pages: case 6 only swaps the paper image and keeps the filters left by the pages
     * before it.
     */
    public void updateHighlight(int index) {

        // Darkens the parts of the phone mock-up that the page is not about and swaps in the page's images

        switch(index - 1) {
            case -1:
                // A filter colour with zero alpha leaves the image as it is, so all three parts
                // are shown at full brightness.
                paper.setColorFilter(0x00FFFFFF);
                keyboard.setColorFilter(0x00FFFFFF);
                action.setColorFilter(0x00FFFFFF);
                break;
            case 0:
                // 0xAA000000 is partly opaque black and dims a part; on this page only the
                // keyboard stays bright.
                paper.setColorFilter(0xAA000000);
                keyboard.setColorFilter(0x00FFFFFF);
                action.setColorFilter(0xAA000000);
                break;
            case 1:
                paper.setImageResource(R.drawable.help_rests_clicked);
                paper.setColorFilter(0x00FFFFFF);
                keyboard.setColorFilter(0xAA000000);
                action.setColorFilter(0xAA000000);
                break;
            case 2:
                paper.setImageResource(R.drawable.help_change_note_length);
                paper.setColorFilter(0x00FFFFFF);
                keyboard.setColorFilter(0xAA000000);
                break;
            case 3:
                paper.setImageResource(R.drawable.help_two_notes);
                paper.setColorFilter(0xAA000000);
                keyboard.setColorFilter(0x00FFFFFF);
                keyboard.setImageResource(R.drawable.help_keyboard_slide);

                action.setColorFilter(0xAA000000);
                action.setImageResource(R.drawable.help_actionbar);
                break;
            case 4:
                paper.setColorFilter(0x00FFFFFF);
                paper.setImageResource(R.drawable.help_menu_settings);

                action.setColorFilter(0x00FFFFFF);
                action.setImageResource(R.drawable.help_actionbar_menu);

                keyboard.setColorFilter(0xAA000000);
                keyboard.setImageResource(R.drawable.help_keyboard);
                break;
            case 5:
                action.setColorFilter(0xAA000000);
                action.setImageResource(R.drawable.help_actionbar);

                paper.setImageResource(R.drawable.help_swipe);
                paper.setColorFilter(0x00FFFFFF);

                break;
            case 6:
                paper.setImageResource(R.drawable.help_staff_plus_sign);
                break;
            case 7:
                paper.setImageResource(R.drawable.help_menu_share);

                action.setColorFilter(0xAA000000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
