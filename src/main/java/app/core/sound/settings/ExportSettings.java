package app.core.sound.settings;

import android.content.Context;

/**
 * What an exported sound is registered with in the media store: the app's name as its artist.
 */
public class ExportSettings {
	public final String artist;

	public ExportSettings(Context context) {
		artist = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
