/*
 * Turns the app's note objects into MusicXML fragments. noteToXml dispatches on the note's type
 * code to regularNote, restNote or inline direction markup. regularNote builds pitch from
 * NoteNames and alter, the duration from duration, and the type and dots from regularNoteLength
 * and getLengthAsString. Lengths count 32 units to a quarter. Unhandled lengths, note types or
 * triplet members are sent to CrashReporter when a reporter is set, and writing then carries on
 * with a fallback or an empty string.
 */
package com.ralrovel.writers.musicxml;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import valvaBex.note.CleffNote;
import valvaBex.note.DynamicNote;
import valvaBex.note.Note;
import valvaBex.note.OctavaNote;
import valvaBex.note.RegularNote;
import valvaBex.note.RestNote;
import valvaBex.note.TextNote;
import valvaBex.note.TripletNote;
import valvaBex.note.regularNote.NoteNames;

public class NotesWriter {

	/**
	 * A dotted length maps to its undotted base name, so 12 (8 plus a dot) gives "16th" and 56
	 * (32+16+8) gives "quarter".
	 */
	public static String getLengthAsString(int length) {
			switch (length) {
			case 4 : return "32nd";
			case 8 : 
			case 12 : return  "16th";
			case 16 : 
			case 24 :
			case 28 : return  "eighth";
			case 32 : 
			case 48 : 
			case 56 : return  "quarter";
			case 64 : 
			case 96 : 
			case 112 :
			case 120 : return  "half";
			case 128 : return  "whole";
			case 2 : return  "64th";
			case 1 :return  "128th";
			// An unknown length is reported, and "quarter" is returned so the export carries on.
			default : 
				String[] details = {"length:" + length};
				CrashReporterInt reporter = CrashReporter.reporter;
				if(reporter != null) reporter.sendDefaultErrorReport("cannot handle note length", details);
				return "quarter";
			}
	}
	public static String noteToXml(Note note, int displayLength, boolean start){
		// Handled type codes are 0 regular, -1 rest, -2 dynamic, -5 and -6 octava, -7 triplet, -10
		// clef and -8 text. Any other code leaves the switch and reaches the report at the end.
		switch(note.getType()){
		case 0: 
			return regularNote((RegularNote) note, displayLength,start,null);
		case -1:
			return restNote(displayLength);
		case -2:
			DynamicNote dn = (DynamicNote)note;
			// Volume is bucketed in steps of about 16: a volume of 70 fails the 64 test and passes
			// the 80 test, so it gives mf, and anything above 112 gives fff. The sound element
			// carries the raw volume.
			return "<direction>"+
			"<direction-type>"+
			"<dynamics>"+
			"<"+ (dn.volume<=16?"ppp":(dn.volume<=33?"pp":(dn.volume<=49?"p":(dn.volume<=64?"mp":(dn.volume<=80?"mf":(dn.volume<=96?"f":(dn.volume<=112?"ff":"fff")))))))+"/>"+
			"</dynamics>"+
			"</direction-type>"+
			"<sound dynamics=\""+dn.volume+"\"/>"+
			"</direction>";
		case -5:
		case -6:
			OctavaNote on = (OctavaNote) note;
			StringBuilder octave = new StringBuilder();
			octave.append("<direction>");
			//TODO: this may be wrong, need detailed reading
			octave.append("<direction-type>");
			// Type -6 ends an octave shift; type -5 starts one, up or down according to on.up.
			if(on.getType() == -6){
				octave.append("<octave-shift type=\"stop\"/>");
			}
			else if(on.getType() == -5){
				octave.append("<octave-shift type=\""+(on.up==true?"up":"down")+"\"/>");
			}
			
			octave.append("</direction-type>");
			//end
			octave.append("<offset>-4</offset>");
			octave.append("</direction>");
			return octave.toString();
		case -7:
			StringBuilder sb = new StringBuilder();
			TripletNote tn = ((TripletNote)note);
			Note[] arr = tn.notes;
			// The normal type is named from half the triplet's stored length, so a length of 32
			// gives 16 and "eighth".
			String time_mod = "<time-modification> <actual-notes>3</actual-notes> <normal-notes>2</normal-notes> <normal-type>"+getLengthAsString(tn.length/2)+"</normal-type></time-modification>"; 
			// Only the first member carries the tuplet start and only the last carries the stop.
			// Middle members get just the time modification, and a member that is neither regular
			// nor rest is reported and left out.
			if(arr[0] instanceof RegularNote){
				sb.append(regularNote((RegularNote) arr[0], arr[0].getLength(),false,time_mod+"<notations> <tuplet type=\"start\" bracket=\"yes\"/></notations>",true));
			}
			else if(arr[0] instanceof RestNote){
				sb.append(restNote(arr[0].getLength(),time_mod+"<notations> <tuplet type=\"start\" bracket=\"yes\"/></notations>"));
			}
			else{
				String[] details = {"class:"+ arr[0].getClass()};
				CrashReporterInt reporter = CrashReporter.reporter;
				if(reporter != null) reporter.sendDefaultErrorReport("cannot write note", details);
			}
			// The loop skips the first and last members, which are written by the blocks before
			// and after it.
			for(int i = 1;i<arr.length-1;i++){
				if(arr[i] instanceof RegularNote){
					sb.append(regularNote((RegularNote) arr[i], arr[i].getLength(),false,time_mod,true));
				}
				else if(arr[i] instanceof RestNote){
					sb.append(restNote(arr[i].getLength(),time_mod));
				}
				else{
					String[] details = {"class:"+ arr[i].getClass()};
					CrashReporterInt reporter = CrashReporter.reporter;
					if(reporter != null) reporter.sendDefaultErrorReport("cannot write note", details);
				}
			}
			if(arr[arr.length-1] instanceof RegularNote){
				sb.append(regularNote((RegularNote) arr[arr.length-1], arr[arr.length-1].getLength(),false,time_mod+"<notations> <tuplet type=\"stop\"/></notations>",true));
			}
			else if(arr[arr.length-1] instanceof RestNote){
				sb.append(restNote(arr[arr.length-1].getLength(),time_mod+"<notations> <tuplet type=\"stop\"/></notations>"));
			}
			else{
				String[] details = {"class:"+ arr[arr.length-1].getClass()};
				CrashReporterInt reporter = CrashReporter.reporter;
				if(reporter != null) reporter.sendDefaultErrorReport("cannot write note", details);
			}
		return sb.toString();
		case -10:
			CleffNote cn = (CleffNote)note;
			String string = cn.cleff==0 ? "<attributes><clef><sign>G":"<attributes><clef><sign>F";
			string+="</sign><line>";
			string+=(cn.cleff==0)?"2":"4";
			string+="</line></clef></attributes>";
		return string;
		case -8:
			TextNote tText = (TextNote)note;
			StringBuilder tSb = new StringBuilder();
			//sfp = sforzando-piano
			//TODO:ADD TEXT
			if(tText.text.equals("sfp")){
				
				tSb.append("<direction placement=\"below\">");
				
				tSb.append("<direction-type>");
				tSb.append("<dynamics default-y=\"-67\" halign=\"left\" relative-x=\"-7\">");
				
				tSb.append("<sfp/>");
				
				tSb.append("</dynamics>");
				tSb.append("</direction-type>");
				tSb.append("</direction>");
			}
		return tSb.toString();
		}
		// Only unmatched type codes reach this point; every handled case returns inside the
		// switch.
		String[] details = {"note Type:"+note.getType(),"n.toStiong:"+note.toString()};
		CrashReporterInt reporter = CrashReporter.reporter;
		if(reporter != null) reporter.sendDefaultErrorReport("Exportxml failed", details);
		return "";
	}
	
	
	/**
	 * Durations count 96 divisions per quarter (the divisions MusicXML_v2 writes), so one length
	 * unit (32 to a quarter) is 3, and a triplet member, played in two thirds of its written
	 * length, 2.
	 */
	public static int duration(int displayLength, boolean tuplet){
		// For example, a quarter (32) lasts 96 divisions, or 64 as a triplet member.
		return displayLength*(tuplet?2:3);
	}

	public static String regularNote(RegularNote note,int displayLength,boolean start,String notations){
		return regularNote(note, displayLength, start, notations, false);
	}

	/** All regular notes are a single pitch on a single octave. 
	 * @param note - the regular note to be drawn
	 * @param displayLength
	 * @param start - whether a tie on this note starts here rather than ends here
	 * @param notations - extra markup appended to each written note, or null
	 * @param tuplet - whether the note is a triplet member
	 * @return
	 */
	public static String regularNote(RegularNote note,int displayLength,boolean start,String notations,boolean tuplet){
		StringBuilder xml = new StringBuilder();
		xml.append("<note>");
		//pitch
		xml.append("<pitch>");
		xml.append("<step>"+NoteNames.noteStepString(note.name)+"</step>");
		xml.append(alter(note.name));
		xml.append("<octave>"+note.octave+"</octave>");
		xml.append("</pitch>");
		//duration
		xml.append("<duration>"+duration(displayLength,tuplet)+"</duration>");
		// A display length that differs from the stored length marks a tied piece, and start
		// chooses whether the tie begins or ends here.
		if(displayLength!=(note.length)) xml.append("<tie type=\""+(start?"start":"stop")+"\"/>");
		xml.append("<voice>1</voice>");
		xml.append(regularNoteLength(displayLength));
		if(notations!=null)xml.append(notations);
		xml.append("</note>");
		// Each chord entry holds a name and an octave. It is written as an extra note with a chord
		// mark, the same duration and notations, and no tie.
		if(note.chord!=null) for(int i = 0;i<note.chord.length;i++){
			xml.append("<note>");
			xml.append("<chord/>");
			//pitch
			xml.append("<pitch>");
			xml.append("<step>"+NoteNames.noteStepString(note.chord[i][0])+"</step>");
			xml.append(alter(note.chord[i][0]));
			xml.append("<octave>"+note.chord[i][1]+"</octave>");
			xml.append("</pitch>");
			//duration
			xml.append("<duration>"+duration(displayLength,tuplet)+"</duration>");
			xml.append("<voice>1</voice>");
			xml.append(regularNoteLength(displayLength));
			if(notations!=null)xml.append(notations);
			xml.append("</note>");
		}
		return xml.toString();
	}

	public static String regularNoteLength(int displayLength) {
		StringBuilder xml = new StringBuilder();
		xml.append("<type>"+getLengthAsString(displayLength)+"</type>");
		// Dots make up the difference from the base type: 56 is 32+16+8, a quarter with two dots,
		// and 120 is 64+32+16+8, a half with three dots. Lengths not listed get no dots.
		switch(displayLength){
		case 128 :
		case 64 : 
		case 32 : 
		case 16 : 
		case 8 : 
		case 4 : 
		case 2 : 
		case 1 : break;
		case 12 :
		case 24 :
		case 48 : xml.append("<dot/>");break;
		case 28 :
		case 56 : xml.append("<dot/>");xml.append("<dot/>");break;
		case 96 : xml.append("<dot/>");break;
		case 112 : xml.append("<dot/>");xml.append("<dot/>");break;
		case 120 : xml.append("<dot/>");xml.append("<dot/>");xml.append("<dot/>");break;
		}
		return xml.toString();
	}
	
	/**
	 * Names 1..12 run from C to B and the step is the letter below a sharp, so the black keys
	 * (2, 4, 7, 9 and 11) are written with an alter of 1.
	 */
	public static String alter(int name){
		// floorMod folds names outside 1..12 into that range: 14 becomes floorMod(13,12)+1 = 2, a
		// sharp, and 0 becomes 12, with no alter.
		switch(Math.floorMod(name - 1, 12) + 1){
		case 2:
		case 4:
		case 7:
		case 9:
		case 11: return "<alter>1</alter>";
		}
		return "";
	}

	public static String restNote(int displayLength){
		// A plain rest writes only its duration, with no type element, so its length never passes
		// through getLengthAsString.
		String string = "<duration>"+duration(displayLength,false)+"</duration>";
		return "<note><rest/>"+string+"<voice>1</voice></note>";
	}

	/**
	 * A rest inside a triplet: two thirds of its length, with the triplet's markup.
	 */
	public static String restNote(int displayLength,String notations){
		String string = "<duration>"+duration(displayLength,true)+"</duration>";
		return "<note><rest/>"+string+"<voice>1</voice>"+notations+"</note>";
	}
	
	
}
