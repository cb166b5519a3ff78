/*
 * Three-page welcome pager that shows one fixed title and, on each page, a text from textResIds.
 * Alongside the text it changes three phone preview images to match the page. onCreateView finds
 * the images and sets them for the current page. onPageChanged sets them again after every page
 * change. Pages are closed by finishing the host activity.
 */
package com.talretec.activities.onboardingActivities.onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talretec.R;

import reporting.ErrorReporter;
import shared.app.ui.dialog.paged.help.base.PagedHelpFragment;

import java.util.Locale;

public class Fragment extends PagedHelpFragment {

	private int titleRes = R.string.welcome;
	/**
	 * The page count is this array's length, here three.
	 */
	private int[] textResIds = new int[]{R.string.onboarding_text_1, R.string.onboarding_text_2, R.string.onboarding_text_3};
	/**
	 * Alpha 0xaa gives a mostly opaque black tint. lightColor has alpha 0, so a filter in that
	 * colour leaves the image looking unchanged.
	 */
	private int dimColor = 0xaa000000;
	private int lightColor = 0x00ffffff;
	private ImageView actionBarPhoneView;
	private ImageView paperPhoneView;
	private ImageView keyboardPhoneView;
	
	@Override
	protected CharSequence getPageText(int i) {
		return getString(textResIds[i]);
	}

	@Override
	protected int getPageCount() {
		// A zero count is reported with the device's display language, then still returned.
		if(textResIds.length == 0){
			ErrorReporter.report("onboarding fragment pages length  = 0", new String[]{"language:" + Locale.getDefault().getDisplayLanguage()});
		}
		return textResIds.length;
	}

	@Override
	protected void closeDialog() {
		getActivity().finish();
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// Because a parent is given, the layout is attached to container and container itself is
		// returned, so the lookups below search inside it.
		View v = inflater.inflate(R.layout.activity_onboarding_fragment_contentview, container);
		actionBarPhoneView = v.findViewById(R.id.action_bar_phone_view);
		paperPhoneView = v.findViewById(R.id.paper_phone_view);
		keyboardPhoneView = v.findViewById(R.id.keyboard_phone_view);
		setPageImages(getCurrentPage());
		return v;
	}

	@Override
	protected CharSequence getPageTitle(int i) {
		return getString(titleRes);
	}

	@Override
	protected void onPageChanged(int newPage, int oldPage) {
		super.onPageChanged(newPage, oldPage);

		setPageImages(newPage);
	}

	/**
	 * Page 0 only clears the tints. Pages 1 and 2 swap the paper and action bar drawables and dim
	 * the keyboard. Any other page number changes nothing.
	 */
	public void setPageImages(int page){
		switch(page){
			//start page
			case 0:{
				paperPhoneView.setColorFilter(lightColor);
				keyboardPhoneView.setColorFilter(lightColor);
				actionBarPhoneView.setColorFilter(lightColor);
				break;
			}
			//share menu
			case 1:{
				paperPhoneView.setImageResource(R.drawable.help_menu_share);
				actionBarPhoneView.setImageResource(R.drawable.help_actionbar_menu);
				keyboardPhoneView.setColorFilter(dimColor);
				break;
			}
			//tutorial button
			case 2:{
				paperPhoneView.setImageResource(R.drawable.help_tutorial_button);
				actionBarPhoneView.setImageResource(R.drawable.help_actionbar_menu);
				keyboardPhoneView.setColorFilter(dimColor);
			}
		}
	}
}
