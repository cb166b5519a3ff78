/*
 * Lists the files in the app's external SoundFonts folder as a pick list with one extra last item.
 * Picking a file sets it as the static track's synth, and picking the last item opens a download
 * page in a custom tab. onClick indexes the files array filled while building the dialog, so list
 * positions and array positions match. getDefault makes sure a bundled piano sound file exists in
 * that folder and returns it.
 */
package com.norraNo.dialogs.editInstrumentDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import chrome.CustomTabsActivity;

import com.talretec.R;
import com.norraNo.dialogs.DialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import valvaBex.Track;

public class PickSoundFontDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * The track whose synth file a pick sets. The picker runs on its own screen, so whoever opens
	 * it hands the track over here first; with none (a track not yet added) a pick sets nothing.
	 */
	public static Track track;

	public File[] files;

	public static File getDefault(Context c) throws IOException {
		File folder = new File(c.getExternalFilesDir(null), "SoundFonts");

		folder.mkdirs();

		File file = new File(folder, "default.sf");
		if (file.exists()) {
			// Any earlier default.sf is deleted; the bundled file lives as defaults.sf instead.
			file.delete();
		}
		file = new File(folder, "defaults.sf");

		// The raw resource is copied in 1024-byte chunks only when defaults.sf is missing, so
		// later calls return the existing file.
		if (!file.exists()) {
			FileOutputStream outputStream = new FileOutputStream(file);
			InputStream inputStream = c.getResources().openRawResource(R.raw.grand_piano);
			byte[] buffer = new byte[1024 * 1];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			inputStream.close();

		}
		return file;
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With 3 files, which 0 to 2 picks a file and which 3, the last item, opens the page; a
		// null listing shows only that item.
		if (files != null && which != files.length) {
			if (track != null) {
				track.synth = files[which];
			}
		} else {

			CustomTabsActivity.openInCustomTab(getActivity(), Uri
							.parse("https://soundfonts.example/downloadSoundFonts.html"),
					new Intent(Intent.ACTION_VIEW, Uri.parse("https://soundfonts.example/downloadSoundFonts.html")));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogBuilder builder = new DialogBuilder(getActivity(), 12);
		files = new File(getActivity().getExternalFilesDir(null), "SoundFonts").listFiles();
		String[] items = new String[files == null ? 1 : files.length + 1];
		for (int i = 0; files != null && i < files.length; i++) {
			items[i] = files[i].getName();
			items[i] = items[i].substring(0, items[i].indexOf("."));
		}
		items[items.length - 1] = getActivity().getString(R.string.news);
		builder.setTitle(R.string.instruments);
		builder.setItems(items, this);
		return builder.create();
	}
}
