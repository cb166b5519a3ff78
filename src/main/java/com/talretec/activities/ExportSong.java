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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.talretec.R;
import com.talretec.activities.sharing.FileSharer;
import com.talretec.views.NoteScript;

import app.audio.wav.WavWriter;
import app.core.PermissionHelper;
import app.core.io.export.MidiWriter;
import app.core.io.export.MusicXmlWriter;
import app.core.io.export.docx_exporter;
import app.core.io.export.epub_exporter;
import app.core.sound.ToneSetter;
import app.core.sound.settings.ExportSettings;
import app.core.state.AppState;
import errors.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the export formats and serves as its own list adapter. A row's position picks its label,
 * its icon, its analytics name, the case in onItemClick and the type given to FileSharer.share.
 */
public class ExportSong extends AppCompatActivity implements ListAdapter, OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback 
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
			ErrorReporter.reportError(e, "in file:" + in, "outfile:" + out);
		}
		catch (IOException e)
		{
			ErrorReporter.reportError(e, "in file:" + in, "outfile:" + out);
		}
	}

	/**
	 * Creates a midi file at the given location
	 * @param cacheDir the directory to write the midi file to
	 * @return the midi file, or null if it could not be created
	 */
	private File exportMidi(File cacheDir)
	{
		File out = new File(cacheDir, songName + ".mid");
		NoteScript importedNoteScript = new NoteScript(this, 3.0f);
		importedNoteScript.load(notescriptFile);
		// Success is judged only by whether the file exists after the writer is built.
		MidiWriter midiWriter = new MidiWriter(60, 4, this, out, importedNoteScript);
		if(!out.exists())
		{
    		ErrorReporter.reportProblem("failed to create midi file", new String[0]);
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
		   	File wavFile = new File(cacheDir, songName + ".wav");
		   	
		   	NoteScript importedNoteScript = new NoteScript(this, 3.0f);
			importedNoteScript.load(notescriptFile);

			WavWriter noteScriptWavWriter = new WavWriter(wavFile, importedNoteScript);
		   	noteScriptWavWriter.write();
		   	noteScriptWavWriter.close();
		   	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(wavFile)));
		   	return wavFile;
		} catch (IOException e) 
		{
			ErrorReporter.reportException(e);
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

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) 
	{// do nothing since the list is static
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver arg0) 
	{// do nothing since the list is static
	}

	@Override
	public boolean isEnabled(int position) 
	{
		return true;
	}

	@Override
	public boolean isEmpty() 
	{
		return false;
	}

	@Override
	public boolean hasStableIds() 
	{
		return true;
	}

	@Override
	public int getViewTypeCount() 
	{// all views are the same time
		return 1;
	}

	@Override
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

	@Override
	public int getItemViewType(int position) 
	{ 	// all view types are the same type just return 0
		return 0;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public Object getItem(int position) {
		// No item objects exist; onItemClick uses only the position.
		return null;
	}

	@Override
	public int getCount() 
	{
		return exportIcons.length;
	}

	@Override
	public boolean areAllItemsEnabled() 
	{
		return true;
	}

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
			ErrorReporter.reportMessage("package:" + data.getPackage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        AppState.initialize(this);
        // Without a current song there is nothing to export, so go back to main_activity.
        if(AppState.currentSongPath == null)
        {
        	startActivity(new Intent(this, main_activity.class));
        	finish();
        	return;
        }
        notescriptFile = new File(AppState.currentSongPath);
        if(!notescriptFile.exists())
        {
        	ErrorReporter.reportProblem("notescript cache file not found", new String[]{"file:" + notescriptFile});
        	finish();
        }
        // The text before the first dot, with < and > removed, is the base of every exported file
        // name; "<My>.Song.txt" gives "My".
        songName = notescriptFile.getName().split("\\.")[0].replaceAll("<", "").replaceAll(">", "");
        exportSettings = new ExportSettings(this);
        

        setContentView(R.layout.activity_export_song);
        ListView listView = (ListView) findViewById(R.id.activity_export_song_list_view);
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> list, View item, int position, long id) 
	{
		AppState.logEvent("Export", new String[]{"TYPE"}, new String[]{exportTypeName(position)});
		File cacheDir = new File(getExternalFilesDir(null), "Export");
		NoteScript importedNoteScript;
		cacheDir.mkdirs();
		File out = null;
		switch(position)
		{
			case 0:
		    	out = new File(cacheDir, songName + ".txt");
		    	copyFile(notescriptFile, out);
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
			// The WAV stays in the app's Export folder. It is copied to the public Music folder
			// only if write permission is already held; no request is made here.
			case 4:
		    	extractIcon(cacheDir);
		    	out = exportWav(cacheDir);
		    	
	    		if(androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
	    			copyToMusicFolder(out);
		    	break;
			case 5:
				out = exportMidi(cacheDir);
				break;
			case 6:
		    	out = new File(cacheDir, songName + ".xml");
		    	importedNoteScript = new NoteScript(this, 3.0f);
				importedNoteScript.load(notescriptFile);
				MusicXmlWriter musicXMLWriter = new MusicXmlWriter
    			(this, songName, importedNoteScript.notes);
		    	musicXMLWriter.write(out);
		    	break;
			case 7:
				docx_exporter docx_exporter = new docx_exporter(songName, 60, this);
				out = docx_exporter.export(cacheDir, notescriptFile);
				break;
			case 8:
				epub_exporter exporter = new epub_exporter(this);
				out = exporter.export(cacheDir, songName, notescriptFile);
				break;
			// The link option opens CreateSongLink instead of sharing a file.
			case 9:
		    	Intent intent = new Intent(this, CreateSongLink.class);
		    	startActivity(intent);
		    	finish();
		    	return;
			default:
				// Positions outside 0 to 9 share the Export directory itself.
				out = cacheDir;
				break;
		}
		// Exporters return null on failure; that is reported instead of shared.
		if(out == null)
		{
			ErrorReporter.reportProblem("failed to generate file", new String[]{"export type:" + position});
		}
		else
			FileSharer.share(out, position, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) 
	{
		if(requestCode == 1)
		{
	    	int permissionResult = findPermissionResult(WRITE_EXTERNAL_STORAGE, permissions, grantResults);
			
		    // 0 is PackageManager.PERMISSION_GRANTED. The -1 returned for a missing entry equals
		    // PERMISSION_DENIED.
		    if(permissionResult == 0)
		    {
		    	try
		    	{
					File cacheDir = new File(getExternalFilesDir(null), "Export");
					cacheDir.mkdirs();
					File out = exportWav(cacheDir);
					copyToMusicFolder(out);
					ToneSetter.apply(out, 4, exportSettings, this);
		    	}catch(Throwable exp )
		    	{
		    		NoteScript importedNoteScript;
		    		importedNoteScript = new NoteScript(this, 3.0f);
					importedNoteScript.load(notescriptFile);
					ErrorReporter.reportSongError(importedNoteScript, exp);
		    	}
		    }
		}
		else if(requestCode == 4 || requestCode == 3 || requestCode == 2)
		{
	    	// For codes 2 to 4 the WRITE_SETTINGS result decides. Code 2 applies the MIDI file
	    	// here, while onActivityResult applies a WAV.
	    	int permissionResult = findPermissionResult(WRITE_SETTINGS, permissions, grantResults);
			
		    if(permissionResult == 0)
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
	    		ErrorReporter.reportProblem("wrong file type", new String[]{"file:" + file});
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
				ErrorReporter.reportException(e1);
			} catch (IOException e) 
			{
				ErrorReporter.reportException(e);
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
