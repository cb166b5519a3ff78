package com.talretec.preview_song.activities;

import Analytics.CrashReporter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import chrome.SongHosts;

import com.norraNo.beta.SheetMusicView;
import com.talretec.R;
import com.talretec.activities.main_activity;
import com.talretec.preview_song.MusicXmlReader;

import gartaBex.GartaBex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The read-only preview of the song at the intent's data: a song file (the drawer), or the MusicXML
 * at an http(s) address (links), fetched from the song server. "Edit" opens it in main_activity.
 */
public class ViewSong extends AppCompatActivity
{
	public static String FILE_EXTRA = "file";
	/** Set once the song from the server is shown; until then there is nothing to edit. */
	private boolean fetched;

	public void editSong(View view)
	{
		// A song from the server is first saved as a song file, under a title no other file has,
		// which becomes the current song.
		if(isFromServer())
		{
			if(!fetched) return;
			SheetMusicView songPager = findViewById(R.id.sheet_music_listview);
			String title = songPager.getSave().songTitle == null ? "" : songPager.getSave().songTitle.replace(".", "").replace("/", "");
			String free = title;
			for(int i = 2; new File(getFilesDir(), free + ".znotes").exists(); i++) free = title + " " + i;
			// no title: Save names it untitled<i>
			songPager.getSave().setSongTitle(title.isEmpty() ? null : free);
			songPager.getSave().saveCache();
		}
		// The previewed song, already the current song, is kept before main_activity is launched
		// and opens it (an open main_activity is brought back and opens it in onNewIntent).
		if(GartaBex.implementation != null) GartaBex.implementation.saveState(this);
		Intent intent = new Intent(this, main_activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_song);
		// Read-only: every edit on the score (placing the cursor, a cell's dialog) starts on the
		// finger's lift, which is kept from the score's cells; scrolling still works.
		((RecyclerView) findViewById(R.id.sheet_music_listview)).addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				return e.getActionMasked() == MotionEvent.ACTION_UP;
			}
		});
		if(isFromServer()) fetch(getIntent().getData());
	}

	private boolean isFromServer()
	{
		Uri data = getIntent().getData();
		return data != null && ("https".equals(data.getScheme()) || "http".equals(data.getScheme()));
	}

	/** Fetches the MusicXML in the background, then shows it; on failure says so and closes. */
	private void fetch(final Uri uri)
	{
		new Thread(() -> {
			byte[] song = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) SongHosts.open(new URL(uri.toString()));
				conn.setConnectTimeout(3000);
				if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + conn.getResponseCode());
				try(InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for(int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
					song = out.toByteArray();
				}
			} catch(Exception e) {
				CrashReporter.INSTANCE.sendDefaultErrorReport(e, "song:" + uri);
			}
			final byte[] xml = song;
			runOnUiThread(() -> show(xml, uri));
		}).start();
	}

	private void show(byte[] xml, Uri uri)
	{
		if(isDestroyed()) return;
		SheetMusicView songPager = findViewById(R.id.sheet_music_listview);
		try {
			if(xml == null) throw new IOException("no song");
			String title = new MusicXmlReader(songPager.getDrawingData()).read(new ByteArrayInputStream(xml));
			songPager.getSave().setSongTitle(title == null ? uri.getLastPathSegment() : title);
			fetched = true;
		} catch(Exception e) {
			CrashReporter.INSTANCE.sendDefaultErrorReport(e, "song:" + uri);
			Toast.makeText(this, R.string.song_not_loaded, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(isFromServer()) return;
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
				findViewById(R.id.sheet_music_listview);
		// The song is opened again on every resume, after the current song is updated above; a
		// file that does not exist leaves the view as it was.
		songPager.getSave().openZip(songFile);
	}
}
