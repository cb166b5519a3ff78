package com.ralrovel.writers;

import android.content.Context;

import com.ralrovel.writers.musicxml.NotesWriter;
import com.norraNo.beta.Save;

import java.io.File;
import java.util.ArrayList;

import valvaBex.DrawingDataBox;
import valvaBex.Track;
import valvaBex.note.Note;

@Deprecated
public class MusicXML {
	public Context co;
	public final DrawingDataBox ddb;
	public ArrayList<Track> tracks;
	public String title;
	public int key;
	public int numOfTracks;
	public File file;
	
	public ArrayList<Note> notes;
	public MusicXML(Context c, DrawingDataBox ddb, Save save){
		this.ddb= ddb;
		tracks = ddb.tracks;
		// The stored key is shifted down by 6 before being written as <fifths>, so a key value of
		// 8 is written as 2 fifths.
		key = ddb.key.key -6;
		co = c;
		title = save.songTitle;
		numOfTracks = tracks.size();
	}
	
	public final int endOfChord(int i){
		if(i+1<notes.size()) return i;
		while(i+1<notes.size() && notes.get(i+1).getLength()==0){
			i++;
		}
		return i;
	}
	/**
	 * 
	 * @param start - start of measure
	 * @param end - end of measure
	 * @param startLength - length of note to be drawn that started in a previous measure
	 * @param endLength - length of note that is to be drawn that extends to the next measure
	 * @param measureNum - the number of this measure
	 * @param trackNum - the ABSOLUTE TRACK NUMBER = tracks.get(numOfTrack);
	 * @param repeats - do we need to draw repeats for this measure?
	 * @return
	 */
	public final String makeMeasure(int start,int end,int startLength,int endLength,int measureNum, int trackNum, boolean[] repeats) {
		// The notes field must be set before this is called. start and end index into notes, and
		// repeats needs at least two entries: [0] draws a left repeat and [1] a right repeat.
		String measure = "<measure number=\""+measureNum+"\"> \n" ;
		//first measure needs some info on time signature, key signature, clef,
		if(measureNum==1)measure+="<attributes>"+
				"<divisions>96</divisions>"+
				"<key> \n <fifths>"+key+"</fifths>"+
				"<mode>major</mode> \n "+
				"</key> \n "+
				"<time> <beats>4</beats> <beat-type>4</beat-type> </time> \n "+
				"<clef>" + ((tracks.get(trackNum).defaultCleff==0)?"<sign>G</sign><line>2</line>":"<sign>F</sign><line>4</line>")+"</clef> \n "+ 
				"</attributes>";
		//draw the first note(this may be the startLength)
		
		if(repeats[0]) measure+=repeat(true);
		measure+=NotesWriter.noteToXml(notes.get(start),startLength,false);
		//now draw middle notes
		for(int i =start+1;i<=end-1;i++){
			measure+=NotesWriter.noteToXml(notes.get(i),notes.get(i).getLength(),true);
		}
		//now draw the last note(this may be the endLength)
		if(repeats[1])measure+=repeat(false);
		
		// When start equals end, the single note is written only once, with startLength.
		if(start<end) measure+=NotesWriter.noteToXml(notes.get(end),endLength,true);
		//finish measure
		measure+="</measure>";
		return measure;
	}
	
	/**
	 * Passing true gives a left barline with a forward repeat; false gives a right barline with a
	 * backward repeat.
	 */
	public final String repeat(boolean start){
		return "<barline location=\""+(start?"left":"right")+"\"> \n "+
				"<bar-style>light-heavy</bar-style>"+
				"<repeat direction=\""+(start?"forward":"backward")+"\" winged=\"none\"/> \n "+
				"</barline>";
	}
}
