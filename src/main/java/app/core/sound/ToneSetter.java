package app.core.sound;

import static android.Manifest.permission.WRITE_SETTINGS;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import Analytics.CrashReporter;
import app.core.sound.settings.ExportSettings;
import gartaBex.GartaBex;
import jaldaTia.ModuleLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an exported sound file one of the device's sounds. The types are the export rows: 1 the
 * ringtone, 2 the notification sound and 3 the alarm, each set as that default, and 4 a music file,
 * only added to the media store.
 */
public final class ToneSetter {
	private ToneSetter() {
	}

	/**
	 * Until the app is upgraded it opens Upgrade instead, as every export does. Setting a default
	 * needs the system-settings permission: without it the permission is asked for with request
	 * code type + 1 (the settings screen on Android 6 and later, answered in onActivityResult;
	 * before that a runtime request, answered in onRequestPermissionsResult), and the activity
	 * applies the sound again when it is granted.
	 */
	public static void apply(File file, int type, ExportSettings settings, Activity activity) {
		if (file == null || !file.exists()) {
			CrashReporter.INSTANCE.sendDefaultErrorReport("no sound file to set", "file:" + file, "type:" + type);
			return;
		}
		if (!GartaBex.upgraded) {
			ModuleLoader.launchActivity(activity, "installed", new Intent().setClassName("com.talretec", "com.talretec.activities.Upgrade"));
			return;
		}
		int ringtoneType;
		switch (type) {
			case 1:
				ringtoneType = RingtoneManager.TYPE_RINGTONE;
				break;
			case 2:
				ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
				break;
			case 3:
				ringtoneType = RingtoneManager.TYPE_ALARM;
				break;
			case 4:
				ringtoneType = 0;
				break;
			default:
				CrashReporter.INSTANCE.sendDefaultErrorReport("unknown sound type", "type:" + type, "file:" + file);
				return;
		}
		if (ringtoneType != 0 && !canWriteSettings(activity)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + activity.getPackageName())), type + 1);
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{WRITE_SETTINGS}, type + 1);
			}
			return;
		}
		Uri uri = addToMediaStore(file, type, settings, activity.getContentResolver());
		if (uri == null) {
			CrashReporter.INSTANCE.sendDefaultErrorReport("failed to add sound to media store", "file:" + file, "type:" + type);
			return;
		}
		if (ringtoneType != 0)
			RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneType, uri);
	}

	public static boolean canWriteSettings(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(activity);
		return ContextCompat.checkSelfPermission(activity, WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Registers file as audio of its kind; an earlier entry of the same name is replaced. From
	 * Android 10 on, the media store keeps its own copy of the file in the shared folder of the
	 * kind (Ringtones, Notifications, Alarms or Music); before, the entry names the file's path.
	 */
	public static Uri addToMediaStore(File file, int type, ExportSettings settings, ContentResolver resolver) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
		values.put(MediaStore.Audio.AudioColumns.ARTIST, settings == null ? "" : settings.artist);
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == 1);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == 2);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == 3);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, type == 4);
		Uri table;
		String selection;
		String[] selectionArgs;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String folder = (type == 1 ? Environment.DIRECTORY_RINGTONES : type == 2 ? Environment.DIRECTORY_NOTIFICATIONS
					: type == 3 ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_MUSIC) + "/";
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
			table = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?";
			selectionArgs = new String[]{name, folder};
		} else {
			String path = file.getAbsolutePath();
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			table = MediaStore.Audio.Media.getContentUriForPath(path);
			selection = MediaStore.MediaColumns.DATA + "=?";
			selectionArgs = new String[]{path};
		}
		Uri uri = null;
		Cursor existing = resolver.query(table, new String[]{BaseColumns._ID}, selection, selectionArgs, null);
		if (existing != null) {
			try {
				if (existing.moveToFirst()) {
					uri = ContentUris.withAppendedId(table, existing.getLong(0));
					values.remove(MediaStore.MediaColumns.RELATIVE_PATH);
					values.remove(MediaStore.MediaColumns.DATA);
					resolver.update(uri, values, null, null);
				}
			} finally {
				existing.close();
			}
		}
		if (uri == null) uri = resolver.insert(table, values);
		if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri, "wt")) {
				if (out == null) return null;
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
			} catch (IOException e) {
				CrashReporter.INSTANCE.sendDefaultErrorReport(e, "file:" + file, "uri:" + uri);
				return null;
			}
		}
		return uri;
	}
}
