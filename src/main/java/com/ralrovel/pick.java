/*
 * Lets the user pick a saved .znotes song from app storage and export it, returning the exported
 * file to the caller as an activity result. A list adapter drives two steps, held in the shared
 * step field. First it lists song files. After a tap it switches the same list to five export
 * choices. Tapping an export choice opens the song in a SheetMusicView and writes a text, MIDI,
 * MusicXML, docx or EPUB file to the app's external documents folder. It then puts that file's URI
 * in the result intent and finishes. The MusicXML export is built inline, splitting each track's
 * notes into measures.
 */
package com.ralrovel;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrovel.writers.DocxWriter_v2;
import com.ralrovel.writers.EpubWriter_v2;
import com.ralrovel.writers.MusicXML;
import valvaBex.TimeSignatures;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.talretec.ralroVel.R;
import com.norraNo.beta.SheetMusicView;
import com.norraNo.exportables.writers.Midi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import valvaBex.note.Note;

public class pick extends AppCompatActivity {
	/**
	 * Holds 0 while the list shows song files and 1 once a song is chosen and the list shows
	 * export choices; getView and onItemClick both branch on it.
	 */
	public int step = 0;
	public ListView lv;
	/**
	 * Set by the first tap to the chosen .znotes file under the app's files directory, and read by
	 * every export choice.
	 */
	public File song;
	/**
	 * Read from shared preferences in onCreate, default false; when false, getView shows an extra
	 * button image on each export row.
	 */
	public boolean upgrade;
	
	/**
	 * Acts as both the list adapter and the click listener, so list contents and clicks share root
	 * and the activity's fields.
	 */
	public class picker extends ArrayAdapter<String> implements AdapterView.OnItemClickListener{
		public final File root;
		public picker(Context context, int resource) {
			super(context, resource);
			root = context.getFilesDir();

			// Top-level entries are listed bare and archive entries with an archive/ prefix, so
			// that prefix plus .znotes resolves back under root in onItemClick.
			makeFiles(root.list(null), "");
			File archive = new File(root, "archive");
			if(archive.exists() && archive.isDirectory())
				makeFiles(archive.list(), "archive/");

			// With no song files there is nothing to pick, so the activity is finished from inside
			// the constructor; onCreate still runs to its end.
			if(getCount()<1){
                Toast.makeText(getContext(), "no files available", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A fresh row is inflated for every call; convertView is not reused.
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(com.talretec.R.layout.drawer_text_view, null);
			v.setClickable(false);
			String data = getItem(position);
			((TextView) v.findViewById(com.talretec.R.id.drawer_text_view)).setText(data);
			if(step == 0){
				((ImageView)v.findViewById(com.talretec.R.id.drawer_image_view)).setImageResource(android.R.drawable.ic_menu_edit);
			}else{
				ImageView icon = (ImageView)v.findViewById(com.talretec.R.id.drawer_image_view);
				// Positions match the order in which onItemClick adds the export choices: text,
				// MIDI, MusicXML, docx, EPUB.
				switch(position){
					case 0:
						icon.setImageResource(com.talretec.R.drawable.quarter);
						break;
					case 1:
						icon.setImageResource(android.R.drawable.ic_media_play);
						break;
					case 2:
						icon.setImageResource(R.drawable.ic_drawer);
						break;
					case 3:
						icon.setImageResource(R.drawable.ic_action_doc);
						break;
					case 4:
						icon.setImageResource(R.drawable.ic_action_book);
						break;
				}
				if(!upgrade){
					ImageView button = (ImageView)v.findViewById(com.talretec.R.id.drawer_button_view);
					// Position 0 gets an accept image and every other row a cancel image.
					button.setImageResource(
						position == 0?R.drawable.ic_action_accept:
						android.R.drawable.ic_menu_close_clear_cancel
					);

					button.setVisibility(View.VISIBLE);
				}
			}
			return v;
		}
		public final void makeFiles(String[] files, String subdir) {

			// Matches any name containing .znotes, not only names ending in it, and removes every
			// occurrence; for example song.znotes becomes song, or archive/song when listed from
			// the archive folder.
			for(int i = 0; i < files.length; i++){
				if(files[i].contains(".znotes")){
					add(subdir + files[i].replace(".znotes", ""));
				}
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(step == 0){
				String filename = getItem(position);
				// The list entry had its extension stripped, so it is added back here; archive
				// entries keep their prefix and so point into the archive folder.
				song = new File(root, filename + ".znotes");
				step = 1;
				// Replaces the file list with the export choices in place; the order of these adds
				// fixes the switch positions below and the icons in getView.
				clear();
				add(getString(com.talretec.R.string.export_notate_file));
				add(getString(com.talretec.R.string.export_music_midi));
				add(getString(com.talretec.R.string.export_music_xml));
				add(getString(com.talretec.R.string.export_doc));
				add(getString(com.talretec.R.string.export_epub));
				lv.invalidate();
			}else{
				File outFile = null;

				SheetMusicView v = new SheetMusicView(getContext(),null);
				v.measure(1280, 720);

				Intent resultIntent = new Intent();
				File outdir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
				outdir.mkdirs();
				// Every export reads the song through this save, so it must be opened before the
				// switch.
				v.getSave().openZip(song);
				File txtFile;
				switch(position){
					case 0://notate file
						// The save writes itself out as a .txt named after the song title; unlike
						// the other exports, this result carries no subject extra.
						txtFile = new File(outdir, v.getSave().songTitle + ".txt");
						v.getSave().save(txtFile);
						resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						resultIntent.setData(Uri.fromFile(txtFile));
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
						break;
					case 1:
						File midiFile = new File(outdir, v.getSave().songTitle + ".mid");
						int tempo = v.getDrawingData().key.tempo;
						// The tempo comes from the view's key data; the MIDI file becomes the
						// result data, and its name goes in EXTRA_SUBJECT.
						new Midi(tempo, 4, midiFile, v.getDrawingData());
						resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						resultIntent.setData(Uri.fromFile(midiFile));
						resultIntent.putExtra(Intent.EXTRA_SUBJECT, v.getSave().songTitle + ".mid");
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
						// Returns instead of breaking; either way the method ends here.
						return;
					case 2:
						String name = v.getSave().songTitle + ".xml";
						outFile = new File(outdir, name);
				        MusicXML x = new MusicXML(getContext(),v.getDrawingData(), v.getSave());
						resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// Only the first track is checked; when it has no notes, the activity
						// stays open and no result is set.
						if(x.tracks.get(0).notes.size()==0){
                            Toast.makeText(x.co, "empty song", Toast.LENGTH_LONG).show();
							break;
						}
						x.file = outFile;
				    		
	                    String f = "";
	                    String dataLine = "_file_creation_date_";
	                     
	                    String dataTitle = "_title_of_song_";
	                    
	                    // Fills the header resource's placeholders, using the song title for both
	                    // the movement title and the song title.
	                    f += x.co.getString(com.talretec.R.string.header).replace("_movement_title_", x.title).replace(dataLine, "10/26/92").replace(dataTitle, x.title);
	   	               
	                    dataLine="_part_id_"    ;
	                    String dataLine2 = "_part_track_";
	                    String dataLine3 = "_instrument_part_";
	                    String dataLine4="_midi_program_";
	                    
	                    f += "\r\n";
	                    f+="<part-list>";
	                    String[] instruments = x.co.getResources().getStringArray(com.talretec.R.array.Instrument_type);
	                    
	                    for(int i = 0; i < x.numOfTracks; i++){
	                    	// Part ids are 1-based and track indexes 0-based, so track 0 becomes
	                    	// id 1 and part track 0. Each instrument value must be a valid index
	                    	// into Instrument_type; plus 1 it is the 1-based MIDI program.
	                    	f += x.co.getString(com.talretec.R.string.partlist).replace(dataLine, i+1+"").replace(dataLine2, i+"")
	                    			.replace(dataLine3, instruments[x.tracks.get(i).instrument]).replace(dataLine4, (x.tracks.get(i).instrument+1)+"");
	                    }
	                  
	                    f+="</part-list>";
	                    
	                    f+="\r\n";
	                    
	                    for(int i = 0; i < x.numOfTracks; i++){
	                    	f += "<part id = \"P" + (i+1) + "\">";
	                    	f +="\r\n";
	                    	// Reset to false after each emitted measure and passed to every
	                    	// makeMeasure call for this part.
	                    	boolean ab[] = new boolean[]{false,false};
	                    	x.notes = x.tracks.get(i).notes;
	                    	if(x.notes.size()!=0){
	                    		int measureCount = 0;
	                    		// The first measure starts with its first note's full length;
	                    		// later measures may start with only the carried-over part of a
	                    		// split note.
	                    		int lengthOfPartialMeasure = x.notes.get(0).getLength();
	                    		int measureNum = 1;
	                    		int startOfPartialMeasure = 0;
	                    		
	                    		// split the track's notes into measures by the current time signature
	                    		for(int l = 0 ; l < x.notes.size(); l++){
	                    				Note n = x.notes.get(l);
	                    				// Zero-length notes add nothing, so they never close a
	                    				// measure on their own.
	                    				if(n.getLength()!=0)
	                    					{measureCount = measureCount + n.getLength();
	                				
	                    		// Re-read on every counted note from the time change in effect at
	                    		// the current zero-based measure index, so a meter change applies
	                    		// from its own measure.
	                    		int timeSig = TimeSignatures.GetTimeSignatureBeatCount(x.ddb.measureMetaData.getPreviousTimeChange(measureNum-1));
	                			// Exact fit: with a beat count of 4 and lengths 1,1,1,1, the count
	                			// reaches 4 at the fourth note; the measure runs to the end of
	                			// that note's chord, and the next measure starts after it.
	                			if(measureCount==timeSig){
	                				int end = x.endOfChord(l);
	                				f += x.makeMeasure(startOfPartialMeasure, end, lengthOfPartialMeasure, x.notes.get(end).getLength(), measureNum, i, ab);
	                				measureNum++;
	                				
	                				startOfPartialMeasure = end + 1;
	                				if(startOfPartialMeasure<x.notes.size())
	                					lengthOfPartialMeasure = x.notes.get(startOfPartialMeasure).getLength();
	                				else
	                					lengthOfPartialMeasure =0;
	                				
	                				f += "\r\n";
	                				ab[0] = ab[1] = false;
	                				measureCount = 0;
	                				// The loop's increment then moves l to the first note after
	                				// the chord.
	                				l = end;
	                				
	                			}
	                			// A note that crosses the bar is split. This measure gets its
	                			// length minus (measureCount-timeSig), and that remainder is carried
	                			// into the next measure, which starts again at note l.
	                			if(measureCount>timeSig){
	                				// Worked case with a beat count of 4 and lengths 3 then 2: the
	                				// count reaches 5 at the second note, so this measure ends
	                				// with that note at length 1, and the next measure begins at
	                				// the same note with 1 carried and measureCount at 1.
	                				int end = x.endOfChord(l);
	                				f += x.makeMeasure(startOfPartialMeasure, end, lengthOfPartialMeasure, x.notes.get(end).getLength()-(measureCount-timeSig), measureNum, i, ab);
	                				
	                				measureNum++;
	                				
	                				f += "\r\n";
	                				lengthOfPartialMeasure = measureCount-timeSig;
	                				startOfPartialMeasure = l;
	                				l = end;
	                				
	                				ab[0] = ab[1] = false;
	                				measureCount = lengthOfPartialMeasure;
	                				}	
	                				
	                    }
	                    		}
	               
	                    
	                    		// Whatever is left after the last full measure is written as a
	                    		// final, possibly short, measure through the last note.
	                    		if(measureCount!=0){
	                    			int e = x.notes.size()-1;
	                    			f += x.makeMeasure(startOfPartialMeasure,e,lengthOfPartialMeasure, x.notes.get(x.notes.size()-1).getLength() , measureNum, i, ab);
	                    		}
	                    	}
	                    	f += "</part>";
	                    	f += "\r\n";
	                    }
	                    f += "</score-partwise>";
	                    
	                    //Writing file
						try {
							// The whole document is built in memory and written in one go; if the
							// file cannot be opened, the error goes to the crash reporter when one
							// is set, and the result still points at the file.
							PrintWriter out = new PrintWriter(x.file);
							out.print(f);
							out.close();
						} catch (FileNotFoundException e) {
							String[] paramaters = {};

							CrashReporterInt reporter = CrashReporter.reporter;
							if (reporter != null) {
								reporter.sendDefaultErrorReport(e, paramaters);
							}
						}
						outFile = x.file;
						resultIntent.setData(Uri.fromFile(outFile));
						resultIntent.putExtra(Intent.EXTRA_SUBJECT, v.getSave().songTitle + ".xml");
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
						break;
					case 3:
						DocxWriter_v2 d = new DocxWriter_v2(getContext(),v.getDrawingData(),
								v.getSave());
						// The docx writer chooses the file name inside outdir and returns the
						// file, which becomes the result data.
						outFile = d.write(outdir);
						resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						resultIntent.setData(Uri.fromFile(outFile));
						resultIntent.putExtra(Intent.EXTRA_SUBJECT, v.getSave().songTitle + ".docx");
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
						break;
					case 4:
						EpubWriter_v2 e = new EpubWriter_v2(getContext(),v.getDrawingData(),
								v.getSave());
						resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// As with docx, the EPUB writer returns the file it wrote, and its URI is
						// the result data.
						resultIntent.setData(Uri.fromFile(e.write(outdir)));
						resultIntent.putExtra(Intent.EXTRA_SUBJECT, v.getSave().songTitle + ".epub");
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
				}

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_layout);
		lv = (ListView) findViewById(R.id.empty_list_view);
		// The adapter is built before upgrade is read, and it reads that field only in getView,
		// when rows are drawn.
		picker p = new picker(this, com.talretec.R.layout.drawer_text_view);
		lv.setAdapter(p);
		lv.setOnItemClickListener(p);
		SharedPreferences settings = getSharedPreferences("talcumpowder", 0);
		upgrade = settings.getBoolean("upgrade", false);
	}
	/**
	 * Finishes without calling setResult, so the caller receives the default canceled result.
	 */
	public void backPressed(View v){
		finish();
	}
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Makes code and resources from installed split modules available to this activity, which
		// needs the base context to be attached first.
		SplitCompat.installActivity(this);
	}
}
