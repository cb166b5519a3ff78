/*
 * Opens the launching intent's song on the main screen: onCreate clears the current song path, and
 * each resume passes the intent to OpenIntentTask.
 */
package com.talretec.activities;

import android.os.Bundle;

import com.talretec.activities.opening.OpenIntentTask;

import app.core.state.AppState;

public class View extends main_activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

		AppState.currentSongPath = null;
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
		new OpenIntentTask(this, importTarget).execute(getIntent());
	}
}
