package com.ralrovel.writers;

import android.content.Context;

import com.ralrovel.writers.musicxml.NotesWriter;
import valvaBex.TimeSignatures;
import com.talretec.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import valvaBex.DrawingDataBox;
import valvaBex.RepeatsTimeTempoAndKeyChanges;
import valvaBex.note.Note;
import valvaBex.repeatsTimeTempoAndKeyChanges.MeasureMetas;

public class MusicXML_v2 {
	public final Context co;
	public final DrawingDataBox ddb;
	public final RepeatsTimeTempoAndKeyChanges measures;
	public final String title;
	public MusicXML_v2(Context c, String title,DrawingDataBox ddb){	
		this.ddb = ddb;
		// Ampersands and angle brackets are escaped because the title is placed inside the header
		// XML.
		this.title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		measures = ddb.measureMetaData;
		co = c;
	}

	
	public final String makeMeasure(int start,int end,int startLength,int endLength,int measureNum, int trackNum) {
		StringBuilder text = new StringBuilder(); 
		text.append("<measure number=\""+measureNum+"\">");
		// A measure gets an attributes block if it is the first, opens a repeat, closes a repeat,
		// or has a key, tempo or time change. A missing meta counts as no change. measureNum is
		// 1-based and the metas are 0-based.
		boolean writeAttribute =(measureNum==1)||
								measures.containsOpenRepeat(measureNum-1);
		if(!writeAttribute){
			MeasureMetas meta = measures.getMeta(measureNum-1);
			writeAttribute = (meta==null?(byte)-1:meta.keySignature) > 0
								|| (meta==null?0:meta.tempoChange)!=0
								|| (meta==null?(byte)0:meta.timeSignature)!=0
								|| measures.containsCloseRepeat(measureNum-1);
		}
		if(writeAttribute){
			// the 0-based index of this measure, which the metas use
			int previousMeasure = measureNum - 1;
			StringBuilder attributes = new StringBuilder();
			// The forward repeat barline comes from this measure's open-repeat flag.
			if(measures.containsOpenRepeat(previousMeasure)){
				attributes.append("<barline location=\"left\">");
				attributes.append("<bar-style>heavy-light</bar-style>");
				attributes.append("<repeat direction=\"forward\"/>");
				attributes.append("</barline>");
			}
			attributes.append("<attributes>");
			// At 96 divisions per quarter, a length unit of NotesWriter (32 to a quarter) is 3.
			attributes.append("<divisions>96</divisions>");
			MeasureMetas keyMeta = measures.getMeta(previousMeasure);
			// A keySignature of -1 means no key change. When there is one, the most recent key up
			// to this measure is shifted by 6, so 8 becomes 2 fifths.
			if((keyMeta==null?(byte)-1:keyMeta.keySignature)!=-1){
				attributes.append("<key>");
				int keytoMXLkey =  measures.getPreviousKeyChange(previousMeasure) -6;
				attributes.append("<fifths>"  + keytoMXLkey  + "</fifths>");
				attributes.append("<mode>major</mode>");
				attributes.append("</key>");}
			MeasureMetas timeMeta = measures.getMeta(previousMeasure);
			if((timeMeta==null?(byte)0:timeMeta.timeSignature)!=0){
				// The byte holds the beats in its high nibble and the beat type in its low nibble,
				// so 0x34 is written as 3/4.
				byte timeSig = measures.getPreviousTimeChange(previousMeasure);
				attributes.append("<time>");
				attributes.append("<beats>"+((timeSig&0xf0)>>4)+"</beats>");
				attributes.append("<beat-type>"+((timeSig&0xf))+"</beat-type>");
				attributes.append("</time>");
			}
			// The clef is written only for the first measure. A defaultCleff of 0 gives G on line
			// 2; any other value gives F on line 4.
			if(previousMeasure == 0){
				attributes.append("<clef>");
				attributes.append("<sign>" + ((ddb.getTrack(trackNum).defaultCleff==0)?"G":"F") + "</sign>");
				attributes.append("<line>" + ((ddb.getTrack(trackNum).defaultCleff==0)?"2":"4") + "</line>");
				attributes.append("</clef>");
			}
			attributes.append("</attributes>");
			text.append(attributes.toString());
		}
		
		// A shortened first note is the end of a tie from the previous measure, and a shortened
		// last note the start of one into the next.
		text.append(NotesWriter.noteToXml(ddb.getNote(trackNum,start),startLength,false));
		for(int i =start+1;i<end;i++){
			text.append(NotesWriter.noteToXml(ddb.getNote(trackNum,i),ddb.getNote(trackNum,i).getLength(),false));
		}
		// When start equals end, only the first note is written.
		if(end!=start)text.append(NotesWriter.noteToXml(ddb.getNote(trackNum,end),endLength,true));
		if(measures.containsCloseRepeat(measureNum-1)){
			text.append("<barline location=\"right\">");
			text.append("<bar-style>light-heavy</bar-style>");
			text.append("<repeat direction=\"backward\"/>");
			text.append("</barline>");
		}
		text.append("</measure>");
		return text.toString();
	}
	
	public void write(OutputStream out) throws IOException{
		// The writer is also kept in the public out field.
		PrintWriter pw = this.out = new PrintWriter(out);
		String head = co.getString(R.string.header);
		head = head.replace("_movement_title_", title);
		head = head.replace("_file_creation_date_", "10/26/92");
		head = head.replace("_title_of_song_", title);
		pw.print(head);
		String partLIst = co.getString(R.string.partlist);
		String[] MIDI_INSTRUMENTS = co.getResources().getStringArray(R.array.Instrument_type);
		String parts = "<part-list>";
		for(int i = 0;i<ddb.tracksSize();i++){
			// Part ids are 1-based and _part_track_ is 0-based. The instrument value indexes
			// Instrument_type and, plus 1, is the MIDI program, which MusicXML numbers from 1.
			parts += partLIst.replace("_part_id_", ""+(i+1))
					.replace("_part_track_", ""+(i))
					.replaceAll("_instrument_part_", MIDI_INSTRUMENTS[ddb.getTrackInstrument(i)])
					.replace("_midi_program_",""+(ddb.getTrackInstrument(i)+1));
		}
		parts += "</part-list>";
		pw.print(parts);
		
		String body ="";
		
		for(int track = 0;track<ddb.tracksSize();track++){
			body+="<part id =\"P"+(track+1)+"\">";
			body+="\n";
			
			String measure="";
			if(ddb.trackNotesSize(track)!=0){
				// measureLength is in the same units as note lengths, because running totals of
				// lengths are compared against it.
				int measureLength = TimeSignatures.GetTimeSignatureBeatCount(measures.getPreviousTimeChange(0));
				int start_of_measure = 0;
				int end_of_measure = 0;
				int startLength=ddb.getNote(track, 0).getLength();
				int endLength = 0;
				int total = 0;
				int measureNum =1;
				for(int i = 0;i < ddb.trackNotesSize(track);i++){
					Note temp = ddb.getNote(track,i);
					// Zero-length notes add nothing to the total. They still lie inside a
					// measure's index range and are written with it.
					if(temp.getLength()==0) continue;
					total+=temp.getLength();
					// A note that overflows the measure is split. With measureLength 128, a total
					// of 112 and a note of 32, endLength is 16, and the other 16 become
					// startLength of the next measure.
					if(total>measureLength){
						end_of_measure = i;
						endLength = temp.getLength()-(total-measureLength);
						measure+=makeMeasure(
								start_of_measure, 
								end_of_measure, 
								startLength, 
								endLength, 
								measureNum, 
								track);
						// The closed measure's length comes off the total before the length for
						// the next measure is read, which happens before measureNum is incremented.
						total-=(measureLength);
						measureLength = TimeSignatures.GetTimeSignatureBeatCount(measures.getPreviousTimeChange(measureNum));
						measure+=("\n");
						measureNum++;
						startLength = total;
						// The split note also opens the next measure, so it is written in both
						// measures.
						start_of_measure = end_of_measure;
					}
					// This also runs right after a split if the carried remainder exactly fills
					// the new measure.
					if(total==measureLength){
						endLength=temp.getLength();
						end_of_measure = i;
						measure+=makeMeasure(
								start_of_measure, 
								end_of_measure, 
								startLength, 
								endLength, 
								measureNum, 
								track);
						measureLength = TimeSignatures.GetTimeSignatureBeatCount(measures.getPreviousTimeChange(measureNum));
						measureNum++;
						start_of_measure = i+1;
						// Past the last note, startLength falls back to 0.
						if(start_of_measure<ddb.trackNotesSize(track)) startLength = ddb.getNote(track,start_of_measure).getLength();
						else startLength = 0;
						measure+=("\n");
						total = 0;
					}
				}
				// Leftover notes form a final partial measure that ends at the last note.
				if(total!=0){
					end_of_measure = ddb.trackNotesSize(track)-1;
					endLength = ddb.getNote(track,ddb.trackNotesSize(track)-1).getLength();
					measure+=makeMeasure(
							start_of_measure, 
							end_of_measure, 
							startLength, 
							endLength, 
							measureNum, 
							track);
					}
			}
			body += measure;
			body +=("</part>");
			body +=("\n");
		
		}
		
		pw.print(body+"</score-partwise>");
		
		pw.flush();
		// This closes the caller's stream as well.
		out.close();
	}
	public PrintWriter out;
}
