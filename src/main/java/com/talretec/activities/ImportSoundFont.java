package com.talretec.activities;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.talretec.R;
import com.talretec.activities.importSoundFont.UriMover;
import com.talretec.activities.importSoundFonts.GetName;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Imports a sound font handed to the app (VIEW of the file, or SEND with it as the stream): the
 * first instrument's name is read from it into et, and save copies the file into SoundFonts under
 * that name, where PickSoundFontDialog lists it.
 */
public class ImportSoundFont extends AppCompatActivity {

	/** the name the copy gets; GetName fills it from the file */
	public EditText et;
	public Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_sound_font);
		et = findViewById(R.id.import_sound_font_name);
		Intent intent = getIntent();
		uri = Intent.ACTION_SEND.equals(intent.getAction())
				? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
		if (uri == null) {
			finish();
			return;
		}
		// GetName casts its parameters to Uri[], so the array is passed as they are.
		new GetName(this).execute((Object[]) new Uri[]{uri});
		findViewById(R.id.import_sound_font_button).setOnClickListener(v -> save());
	}

	/**
	 * Copies the file to SoundFonts/&lt;name&gt;.sf2 and closes. The picker shows a name up to its
	 * first dot, so the name keeps only letters, digits, '-' and '_'.
	 */
	public void save() {
		String name = et.getText().toString().replaceAll("[^a-zA-Z0-9_-]", "_");
		if (name.isEmpty()) name = "sound_font";
		File output = new File(new File(getExternalFilesDir(null), "SoundFonts"), name + ".sf2");
		try {
			UriMover.MoveURI(this, uri, output);
		} catch (FileNotFoundException e) {
			CrashReporterInt reporter = CrashReporter.reporter;
			if (reporter != null) {
				reporter.sendDefaultErrorReport(e, "importing:" + uri);
			}
		}
		finish();
	}
}
