package com.talretec.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.talretec.R;

/**
 * Hosts the help-me-use pager (com.talretec.onboarding.onboardingActivities.helpMeUse.Fragment,
 * in its layout) on the topic named by the string extra "HelpMeUseType". The app's state is
 * already loaded by com.talretec.Application.
 */
public class HelpMeUseDialog extends AppCompatActivity 
{
	public static String CALLING_CLASS_EXTRA = "CALLING_CLASS";
	
	public void closeActivity(View v)
	{
		finish();
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The pager comes from the onboarding module, whose code and resources this activity
		// reaches through SplitCompat.
		SplitCompat.installActivity(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // Enabled before setContentView so the layout's vector drawables can inflate through the
	    // compat path.
	    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	    setContentView(R.layout.activity_help_me_use_dialog);
	}

}
