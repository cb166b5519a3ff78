/*
 * Activity that shows the onboarding layout, starts analytics when created and stops it on pause.
 * closeActivity simply finishes it.
 */
package com.talretec.activities.onboardingActivities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.talretec.R;

import shared.app.analytics.ActivityAnalytics;
import shared.app.analytics.AnalyticsSetup;

public class Onboarding extends Activity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_onboarding);
		AnalyticsSetup.init(this.getApplicationContext());
		ActivityAnalytics.start(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityAnalytics.stopping = true;
		ActivityAnalytics.stop(this);
	}
		
	/**
	 * The View parameter matches the signature Android needs for a handler named in a layout's
	 * onClick attribute; it is ignored.
	 */
	public void closeActivity(View v){
		finish();
	}
}
