package com.talretec.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talretec.R;

import app.core.state.AppState;

import java.io.File;

public class ViewSong extends AppCompatActivity
{
	public static String FILE_EXTRA = "file";

	public void editSong(View view)
	{
		// prepareForEditing runs before main_activity is launched.
		AppState.prepareForEditing(this);
		Intent intent = new Intent(this, main_activity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppState.initialize(this);
		setContentView(R.layout.activity_view_song);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// FILE_EXTRA must be present in the launching intent.
		File songFile = new File(bundle.getString(FILE_EXTRA));
		if(songFile.exists())
		{
			// The title is the file name up to its first dot, so "Waltz.xml" gives "Waltz".
			setTitle(songFile.getName().substring(0, songFile.getName().indexOf(".")));
			// currentSongPath changes only when the file exists.
			AppState.currentSongPath = songFile.toString();
		}
		com.talretec.valvaBex.sheet.pages.PageAdapter songPager = 
				(com.talretec.valvaBex.sheet.pages.PageAdapter) findViewById(R.id.sheet_music_listview);
		// The pager is refreshed on every resume, after currentSongPath is updated above.
		songPager.refresh();
	}
}
