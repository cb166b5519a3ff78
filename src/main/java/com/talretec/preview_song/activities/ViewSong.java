package com.talretec.preview_song.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norraNo.beta.SheetMusicView;
import com.talretec.R;
import com.talretec.activities.main_activity;

import gartaBex.GartaBex;

import java.io.File;

public class ViewSong extends AppCompatActivity
{
	public static String FILE_EXTRA = "file";

	public void editSong(View view)
	{
		// The previewed song, already the current song, is kept before main_activity is launched
		// and opens it.
		if(GartaBex.implementation != null) GartaBex.implementation.saveState(this);
		Intent intent = new Intent(this, main_activity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_song);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The song is the path of the intent's data (ModuleLoader.openPreviewSongActivity), else
		// FILE_EXTRA, which must then be present in the launching intent.
		Uri data = intent.getData();
		File songFile = new File(data != null && data.getPath() != null ? data.getPath() : bundle.getString(FILE_EXTRA));
		if(songFile.exists())
		{
			// The title is the file name up to its first dot, so "Waltz.xml" gives "Waltz".
			setTitle(songFile.getName().substring(0, songFile.getName().indexOf(".")));
			// The current song changes only when the file exists.
			GartaBex.NotescriptCache = songFile.toString();
		}
		SheetMusicView songPager = 
				(SheetMusicView) findViewById(R.id.sheet_music_listview);
		// The song is opened again on every resume, after the current song is updated above; a
		// file that does not exist leaves the view as it was.
		songPager.getSave().openZip(songFile);
	}
}
