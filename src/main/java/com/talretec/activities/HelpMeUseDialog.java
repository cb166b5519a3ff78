package com.talretec.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.talretec.R;

import app.core.state.AppState;

public class HelpMeUseDialog extends Activity 
{
	public static String CALLING_CLASS_EXTRA = "CALLING_CLASS";
	
	public void closeActivity(View v)
	{
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // Enabled before setContentView so the layout's vector drawables can inflate through the
	    // compat path.
	    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	    setContentView(R.layout.activity_help_me_use_dialog);
	    AppState.initialize(this);
	}

}
