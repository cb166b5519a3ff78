/*
 * Reads a SoundFont in the background and shows its first instrument's name in the ImportSoundFont
 * activity's text field. The task takes the SoundFont location as its first parameter. Parsing
 * runs in doInBackground, and onPostExecute writes the name on the UI thread.
 */
package com.talretec.activities.importSoundFonts;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.net.Uri;
import android.os.AsyncTask;

import com.talretec.activities.ImportSoundFont;
import com.dorroRo.SoundFont.SoundFontMidiTimbreSet;

import java.io.InputStream;

/**
 * get the name of the internal soundbank
 */
public class GetName extends AsyncTask {

    public final ImportSoundFont c;

    public GetName(ImportSoundFont a) {
        c = a;
    }


    @Override
    public Object doInBackground(Object[] objects) {

        // Only the first Uri is used; any further parameters are ignored.
        Uri[] data = (Uri[]) objects;
        Uri uri = data[0];
        SoundFontMidiTimbreSet soundFont = null;
        try {

            InputStream audioData = c.getContentResolver().openInputStream(uri);
            soundFont = SoundFontMidiTimbreSet.read(audioData, false);

        } catch (Exception e) {
            String[] details = {"attempting to open:" + uri};
            CrashReporterInt reporter = CrashReporter.reporter;
            if (reporter != null) {
                reporter.sendDefaultErrorReport(e, details);
            }
            // A null result tells onPostExecute to leave the text field as it is.
            soundFont = null;
        }
        return soundFont;
    }

    @Override
    public void onPostExecute(Object result) {
        SoundFontMidiTimbreSet soundFont = (SoundFontMidiTimbreSet) result;
        if (soundFont != null) {
            // Every character outside letters, digits, dot and dash becomes an underscore, so
            // "Grand Piano #1" becomes "Grand_Piano__1".
            c.et.setText(soundFont.instrumentTimbreSets[0].instrumentName.replaceAll("[^a-zA-Z0-9.-]", "_"));
            c.et.invalidate();
        }
    }

}
