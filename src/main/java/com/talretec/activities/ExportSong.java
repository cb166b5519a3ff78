package com.talretec.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_SETTINGS;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.talretec.R;
import com.norraNo.beta.SheetMusicView;
import com.norraNo.exportables.writers.Midi;
import com.ralrovel.ShareSongLink;
import com.ralrovel.exportSong.ExportDocxFile;
import com.ralrovel.exportSong.ExportEpubFile;
import com.ralrovel.exportSong.ExportMidiFile;
import com.ralrovel.exportSong.ExportMxlFile;
import com.ralrovel.exportSong.ExportNotateFile;
import com.ralrovel.exportSong.ExportWavFile;
import com.ralrovel.writers.WavOutputStream;

import Analytics.CrashReporter;
import app.core.PermissionHelper;
import app.core.sound.ToneSetter;
import app.core.sound.settings.ExportSettings;
import gartaBex.GartaBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the export formats and holds its list's adapter methods (see rows). A row's position picks its label,
 * its icon, its analytics name, the case in onItemClick and either the export screen that writes
 * and shares the format or, for the tone rows, the type given to ToneSetter.apply.
 */
public class ExportSong extends AppCompatActivity implements OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback 
{
	private File notescriptFile;
	private String songName;
	public static int REQUEST_PACKAGE_INFO = 5;
	/**
	 * Keep exportLabels and exportIcons the same length and in the same order: getCount uses
	 * exportIcons.length and getView indexes both arrays by the same position.
	 */
	private int[] exportLabels ={R.string.export_notate_file, R.string.export_ringtone, R.string.export_notification_tone,
			R.string.export_alarm, R.string.export_music_wav, R.string.export_music_midi, R.string.export_music_xml, R.string.export_doc,
			R.string.export_epub,
			R.string.export_link};
	private int[] exportIcons = {R.drawable.icon, R.drawable.ic_dialog_call, R.drawable.ic_dialog_email,
			R.drawable.ic_dialog_alarm, R.drawable.ic_menu_play, R.drawable.ic_menu_play,
			R.drawable.ic_drawer, R.drawable.ic_action_doc, R.drawable.ic_action_book, R.drawable.facebook};
	private ExportSettings exportSettings;
	/** The row last tapped; a tone row that asked for storage (code 1) is run again once it is granted. */
	private int toneRow;
	
	private void copyFile(File in, File out)
	   // Purpose: Copies an exisiting file (in) to a new location (out) 
	{
		try 
		{
			FileInputStream inFILE = new FileInputStream(in);
			FileOutputStream outFILE = new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int len;
		    // read returns -1 at end of stream, so the loop stops on anything not positive.
		    while ((len = inFILE.read(buf)) > 0)
		    	outFILE.write(buf, 0, len);
	    	outFILE.close();
		}
		catch (FileNotFoundException e)
		{
			// Copy failures are only reported, and callers go on using out anyway.
			CrashReporter.INSTANCE.sendDefaultErrorReport(e, "in file:" + in, "outfile:" + out);
		}
		catch (IOException e)
		{
			CrashReporter.INSTANCE.sendDefaultErrorReport(e, "in file:" + in, "outfile:" + out);
		}
	}

	/**
	 * Creates a midi file at the given location
	 * @param cacheDir the directory to write the midi file to
	 * @return the midi file, or null if it could not be created
	 */
	private File exportMidi(File cacheDir)
	{
		cacheDir.mkdirs();
		File out = new File(cacheDir, songName + ".mid");
		SheetMusicView importedNoteScript = new SheetMusicView(this, null);
		importedNoteScript.getSave().openZip(notescriptFile);
		// Success is judged only by whether the file exists after the writer is built.
		Midi midiWriter = new Midi(60, 4, out, importedNoteScript);
		if(!out.exists())
		{
    		CrashReporter.INSTANCE.sendDefaultErrorReport("failed to create midi file");
    		return null;
		}
    	// The scan broadcast makes the new file visible to media apps.
    	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(out)));
		return out;
	}
		
	private File exportWav(File cacheDir)
	{
    	try 
    	{
		   	cacheDir.mkdirs();
		   	File wavFile = new File(cacheDir, songName + ".wav");
		   	
		   	SheetMusicView importedNoteScript = new SheetMusicView(this, null);
			importedNoteScript.getSave().openZip(notescriptFile);

			WavOutputStream noteScriptWavWriter = new WavOutputStream(wavFile, importedNoteScript.getDrawingData());
		   	ExportWavFile.render(noteScriptWavWriter);
		   	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(wavFile)));
		   	return wavFile;
		} catch (IOException e) 
		{
			CrashReporter.INSTANCE.sendDefaultErrorReport(e);
		}
		return null;
	}
	
	/**
	 * Gives analytics names; positions without a case fall back to the number as text, so 5 gives
	 * "5".
	 */
	private String exportTypeName(int type)
	{
		switch(type)
		{
		case 0:
			return "Notate File";
		case 1:
			return "ringtone";
		case 2:
			return "notification";
		case 3:
			return "alarm";
		case 4:
			return "music file";
		case 6:
			return "xml";
		case 7:
			return "docx";
		case 8:
			return "book";
			default:
				return "" + type;
		}
	}

	public void unregisterDataSetObserver(DataSetObserver arg0) 
	{// do nothing since the list is static
	}
	
	public void registerDataSetObserver(DataSetObserver arg0) 
	{// do nothing since the list is static
	}

	public boolean isEnabled(int position) 
	{
		return true;
	}

	public boolean isEmpty() 
	{
		return false;
	}

	public boolean hasStableIds() 
	{
		return true;
	}

	public int getViewTypeCount() 
	{// all views are the same time
		return 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{// simple layout consisting of a text box and an icon
		if(convertView == null)
		{
			convertView = getLayoutInflater().inflate(R.layout.drawer_text_view, null);
			// The row is not clickable, so taps reach the ListView and arrive in onItemClick.
			convertView.setClickable(false);
		}
		// set the text
		((TextView) convertView.findViewById(R.id.drawer_text_view)).setText(exportLabels[position]);
		
		// set the icon
		((ImageView) convertView.findViewById(R.id.drawer_image_view)).setImageResource(exportIcons[position]);
		return convertView;
	}

	public int getItemViewType(int position) 
	{ 	// all view types are the same type just return 0
		return 0;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public Object getItem(int position) {
		// No item objects exist; onItemClick uses only the position.
		return null;
	}

	public int getCount() 
	{
		return exportIcons.length;
	}

	public boolean areAllItemsEnabled() 
	{
		return true;
	}

	/**
	 * The list's adapter, which hands its calls to the adapter methods above. The activity is not
	 * the ListAdapter itself: Adapter and ContextWrapper both declare getAutofillOptions, with
	 * different return types, so no class can be both.
	 */
	private final BaseAdapter rows = new BaseAdapter()
	{
		@Override
		public int getCount() { return ExportSong.this.getCount(); }
		@Override
		public Object getItem(int position) { return ExportSong.this.getItem(position); }
		@Override
		public long getItemId(int position) { return ExportSong.this.getItemId(position); }
		@Override
		public boolean hasStableIds() { return ExportSong.this.hasStableIds(); }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { return ExportSong.this.getView(position, convertView, parent); }
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 applies the MIDI file with ToneSetter type 3, code 3 with type 2, and
		// code 2 applies a WAV with type 1.
		if(requestCode == 4 || requestCode == 3 || requestCode == 2)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				File cacheDir = getExternalFilesDir(null);
				cacheDir = new File(cacheDir, "exported");
				
				File midiFile = exportMidi(cacheDir);
				if(requestCode == 4)
					ToneSetter.apply(midiFile, 3, exportSettings, this);
				else if(requestCode == 3)
					ToneSetter.apply(midiFile, 2, exportSettings, this);
				else if(requestCode == 2)
				{
					File wavFile = exportWav(getExternalFilesDir(Environment.DIRECTORY_RINGTONES));
					ToneSetter.apply(wavFile, 1, exportSettings, this);
				}
			}
			else
				Log.e("result code", "" + resultCode);
		}
		// Code 1 matches the code passed to PermissionHelper.checkOrRequest in onItemClick.
		if(requestCode == 1)
		{
			if(resultCode == Activity.RESULT_OK)
				onItemClick(null, null, 4, 0);
			else
			{
				File cacheDir = new File(getExternalFilesDir(null), "Export");
				cacheDir.mkdirs();
				File wavFile = exportWav(cacheDir);
				ToneSetter.apply(wavFile, 4, exportSettings, this);
			}
			
		}
		if(requestCode == REQUEST_PACKAGE_INFO)
		{
			CrashReporter.INSTANCE.log("package:" + data.getPackage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Without a current song there is nothing to export, so go back to main_activity.
        if(GartaBex.NotescriptCache == null)
        {
        	startActivity(new Intent(this, main_activity.class));
        	finish();
        	return;
        }
        notescriptFile = new File(GartaBex.NotescriptCache);
        if(!notescriptFile.exists())
        {
        	CrashReporter.INSTANCE.sendDefaultErrorReport("notescript cache file not found", "file:" + notescriptFile);
        	finish();
        }
        // The text before the first dot, with < and > removed, is the base of every exported file
        // name; "<My>.Song.txt" gives "My".
        songName = notescriptFile.getName().split("\\.")[0].replaceAll("<", "").replaceAll(">", "");
        exportSettings = new ExportSettings(this);
        

        setContentView(R.layout.activity_export_song);
        ListView listView = (ListView) findViewById(R.id.activity_export_song_list_view);
        listView.setAdapter(rows);
        listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> list, View item, int position, long id) 
	{
		if(GartaBex.implementation != null)
			GartaBex.implementation.LogAnalyticsEvent("Export", new String[]{"TYPE"}, new String[]{exportTypeName(position)});
		File cacheDir = new File(getExternalFilesDir(null), "Export");
		cacheDir.mkdirs();
		File out = null;
		// The format rows name the export screen that writes the song's file and shares it; it
		// opens Upgrade instead while the app is not upgraded.
		Class<? extends Activity> exporter = null;
		toneRow = position;
		switch(position)
		{
			case 0:
		    	exporter = ExportNotateFile.class;
		    	break;
			case 1:
		    	// When checkOrRequest returns false nothing is exported or shared here; the
		    	// request code 1 result is handled in onRequestPermissionsResult.
		    	if(PermissionHelper.checkOrRequest(this,  WRITE_EXTERNAL_STORAGE, 1))
		    		out = exportWav(Environment.getExternalStoragePublicDirectory(
		    			Environment.DIRECTORY_RINGTONES));
		    	else
		    		return;
		        break;
			case 2:
				if(PermissionHelper.checkOrRequest(this,  WRITE_EXTERNAL_STORAGE, 1))
				{
					cacheDir = Environment.getExternalStoragePublicDirectory( 
							Environment.DIRECTORY_NOTIFICATIONS);
					cacheDir.mkdirs();
			    	out = exportWav(cacheDir);
				}
				else
					return;
		    	break;
			case 3:
				if(PermissionHelper.checkOrRequest(this, WRITE_EXTERNAL_STORAGE, 1))
			    	out = exportWav(Environment.getExternalStoragePublicDirectory(
			    			Environment.DIRECTORY_ALARMS));
				else
					return;
		    	break;
			// The WAV goes to the app's Music folder.
			case 4:
		    	exporter = ExportWavFile.class;
		    	break;
			case 5:
				exporter = ExportMidiFile.class;
				break;
			case 6:
		    	exporter = ExportMxlFile.class;
		    	break;
			case 7:
				exporter = ExportDocxFile.class;
				break;
			case 8:
				exporter = ExportEpubFile.class;
				break;
			// The link option opens ShareSongLink instead of sharing a file.
			case 9:
		    	Intent intent = new Intent(this, ShareSongLink.class);
		    	startActivity(intent);
		    	finish();
		    	return;
			default:
				// Positions outside 0 to 9 share the Export directory itself.
				out = cacheDir;
				break;
		}
		if(exporter != null)
		{
			startActivity(new Intent(this, exporter));
			return;
		}
		// Exporters return null on failure; that is reported instead of set as a tone.
		if(out == null)
		{
			CrashReporter.INSTANCE.sendDefaultErrorReport("failed to generate file", "export type:" + position);
		}
		else
			ToneSetter.apply(out, position, exportSettings, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) 
	{
		if(requestCode == 1)
		{
	    	int permissionResult = findPermissionResult(WRITE_EXTERNAL_STORAGE, permissions, grantResults);
			
		    // The -1 returned for a missing entry equals PERMISSION_DENIED.
		    if(permissionResult == PackageManager.PERMISSION_GRANTED)
		    {
		    	try
		    	{
					onItemClick(null, null, toneRow, 0);
		    	}catch(Throwable exp )
		    	{
		    		// The report carries the song file with the error.
					CrashReporter.INSTANCE.sendOpenFileErrorReport(notescriptFile, exp);
		    	}
		    }
		}
		else if(requestCode == 4 || requestCode == 3 || requestCode == 2)
		{
	    	// For codes 2 to 4 the WRITE_SETTINGS result decides. Code 2 applies the MIDI file
	    	// here, while onActivityResult applies a WAV.
	    	int permissionResult = findPermissionResult(WRITE_SETTINGS, permissions, grantResults);
			
		    if(permissionResult == PackageManager.PERMISSION_GRANTED)
		    {
				File cacheDir = getExternalFilesDir(null);
				cacheDir = new File(cacheDir, "exported");
				
				File midiFile = exportMidi(cacheDir);
				if(requestCode == 4)
					ToneSetter.apply(midiFile, 3, exportSettings, this);
				else if(requestCode == 3)
					ToneSetter.apply(midiFile, 2, exportSettings, this);
				else if(requestCode == 2)
				{
					ToneSetter.apply(midiFile, 1, exportSettings, this);
				}
		    	
		    }
		}
	}

	private void copyToMusicFolder(File file) 
	{
	    	// A non-WAV file is only reported; the copy still goes ahead.
	    	if(file.getName().indexOf(".wav") < 0)
	    		CrashReporter.INSTANCE.sendDefaultErrorReport("wrong file type", "file:" + file);
	    	// Files go into a "Notate" folder under the public Music directory, with the icon
	    	// placed beside them.
	    	File newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Notate/");
	    	newDir.mkdirs();
	    	extractIcon(newDir);
	    	File out = new File(newDir, file.getName());
	    	copyFile(file, out);
	}

	private void extractIcon(File dir) 
	{// extract the icon to the export directory if it is not already there
		File iconFile = new File(dir, "icon.png");
		// An icon that already exists is left as is, so repeated exports don't rewrite it.
		if(iconFile.exists())
			return;
		   	
		   	try
		   	{
		   		InputStream in = getResources().openRawResource(R.raw.icon);
		   		// Open the  byte-oriented output stream
		   		FileOutputStream fos = new FileOutputStream(iconFile);
	
		   		// Transfer bytes from in to out
		   		byte[] buf = new byte[1024];
		   		int len;
		   		while ((len = in.read(buf)) != -1) {
		   			fos.write(buf, 0, len);
		   		}
		   		fos.close();
		   		in.close();
		   		// notify media scanner
		   		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(iconFile)));
		   	} catch (FileNotFoundException e1) {
				CrashReporter.INSTANCE.sendDefaultErrorReport(e1);
			} catch (IOException e) 
			{
				CrashReporter.INSTANCE.sendDefaultErrorReport(e);
			}
		   	
	}

	/**
	 * Returns the grant result for permission, or -1 if it is not in the list.
	 */
	private int findPermissionResult(String permission, String[] permissionNames,int[] grantResults) 
	{
	    for(int i = 0;i < permissionNames.length; i++)
	    {
	      if(permissionNames[i].equals(permission))
	        return grantResults[i];
	    }
	    return -1;
	}
}
