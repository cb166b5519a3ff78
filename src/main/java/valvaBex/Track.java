/*
 * Keeps one staff's instrument, notes, page start points and default clef, and rebuilds them from
 * a save string. parse reads a header packet with the clef name and instrument, then hands the
 * comma-separated note entries to initializeFromString. initializeFromString takes entries off the
 * front of a shared list, recursing for triplet members. getCleffAt later replays clef notes over
 * the default clef.
 */
package valvaBex;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import java.io.File;
import java.util.ArrayList;

import valvaBex.note.CleffNote;
import valvaBex.note.DynamicNote;
import valvaBex.note.GraceNote;
import valvaBex.note.Note;
import valvaBex.note.OctavaNote;
import valvaBex.note.RegularNote;
import valvaBex.note.RestNote;
import valvaBex.note.TextNote;
import valvaBex.note.TripletNote;
import valvaBex.track.MeasuredMeasure;
import valvaBex.track.PageStartoff;

public class Track {
	public byte instrument;
	public ArrayList<Note> notes;
	public PageStartoff page;
	/**
	 * Starts with page as its only entry, and parse resets it the same way.
	 */
	public final ArrayList<PageStartoff> pageStartPoints;

	public ArrayList<String> lyrics;
	/**
	 * parse sets 1 for the bass names and 2 for the alto names, and leaves 0 otherwise.
	 */
	public int defaultCleff = 0;
	public final MeasuredMeasure measure;
	public File synth;

	public Track(byte instrument, int recordingIndex, DrawingDataBox drawDataBox) {
		if(instrument < 0){
			throw new RuntimeException("cannot set instrument to:" + instrument);
		}
		this.instrument = instrument;
		notes = new ArrayList<>();
		page = new PageStartoff(this);
		pageStartPoints = new ArrayList<>();
		pageStartPoints.add(page);

		measure = new MeasuredMeasure(recordingIndex, this, drawDataBox);
	}

	public static Track parse(String save, int recordingIndex, DrawingDataBox drawDataBox){
		String[] packets = save.split("/");
		String[] meta = packets[0].split(">");
		Track t;
		switch(meta[0]){
            case "trebel":
            case "0":
            case "true": {
                t = new Track((byte) 0, recordingIndex, drawDataBox);
                break;
            }
            case "1":
            case "bass":
            case "false": {
                t = new Track((byte) 0, recordingIndex, drawDataBox);
                t.defaultCleff = 1;
                break;
            }
            case "2":
            case "alto": {
                t = new Track((byte) 0, recordingIndex, drawDataBox);
                t.defaultCleff = 2;
                break;
            }
            // An unknown clef name is reported when a reporter is set, and the track keeps clef 0.
            default: {
                CrashReporterInt reporter = CrashReporter.reporter;
                if(reporter != null) {
					reporter.sendDefaultErrorReport("failed to parse cleff by name",
							"cleffname:" + meta[0]);
				}
				t = new Track((byte) 0, recordingIndex, drawDataBox);
            }
        }
		// The instrument comes from the header's second field, replacing the 0 given to the
		// constructor.
		t.instrument = (byte)Integer.parseInt(meta[1]);
		// Without a second packet, or with an empty one, the track keeps the empty note list from
		// the constructor.
		if(packets.length >= 2 && packets[1] != null && packets[1].length() != 0) {
			String[] noteData = packets[1].split(",");
			t.notes.clear();
			t.page = new PageStartoff(t);
			t.pageStartPoints.clear();
			t.pageStartPoints.add(t.page);


			ArrayList<String> parse = new ArrayList<>(noteData.length);
			for (int x = 0; x < noteData.length; x++) {
				parse.add(noteData[x]);
			}
			// This ends because each call removes at least one entry from parse.
			while (parse.size() > 0) {
				Note toAdd = initializeFromString(parse);
				t.notes.add(toAdd);
			}
		}
		return t;
	}

	public static Note initializeFromString(ArrayList<String> noteData){
		String nextNoteWhole = noteData.remove(0);
		String[] noteFields = nextNoteWhole.split(">");
		String[] midiData = {noteFields[2]};
		String[] miscData = {noteFields[3]};
		// A chord stores pitches as "[a.b.c]", so "[60.64.67]" gives midiData {60, 64, 67} and the
		// type is read from 60.
		if(noteFields[2].contains("[")){//check for chord
			midiData = noteFields[2].substring(noteFields[2].indexOf('[') + 1, noteFields[2].indexOf(']')).split("\\.");
			miscData = noteFields[3].substring(noteFields[3].indexOf('[') + 1, noteFields[3].indexOf(']')).split("\\.");
		}
		int midiType = Integer.parseInt(midiData[0]);

		if(midiType == -1){
			int durationType = Integer.parseInt(noteFields[0]);
			return new RestNote(durationType);
		}else if(midiType == -2){
			int volume = Integer.parseInt(noteFields[4]);
			return new DynamicNote(volume);
		}else if(midiType == -5){
			boolean up = miscData[0].equals("1");

			return new OctavaNote(true, up);
		}else if(midiType == -6){
			boolean up = miscData[0].equals("1");
			return new OctavaNote(false, up);
		}else if(midiType == -7){
			// Putting the marker entry back and taking it off again leaves the list unchanged, so
			// the members follow it.
			noteData.add(0, nextNoteWhole);
			nextNoteWhole = noteData.remove(0);
			noteFields = nextNoteWhole.split(">");
			int tripletType = Integer.parseInt(noteFields[4]);
			Note[] tripletNotes;
			int whiteDuration = Integer.parseInt(noteFields[0]);
			// Types 0 and 3 to 7 hold three members, and types 1, 2 and 8 to 11 hold two; members
			// of types 3 to 11 include rests.
			switch(tripletType){
				case 0:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					tripletNotes = new Note[3];
					break;
				case 1:
				case 2:
				case 8:
				case 9:
				case 10:
				case 11:
					tripletNotes = new Note[2];
					break;
				default:
					throw new IndexOutOfBoundsException("triplet of type:" + tripletType + ", cannot be parsed");
			}
			// Each member call consumes its own entries, so a type-0 triplet uses its marker entry
			// plus the next three.
			for(int x = 0; x < tripletNotes.length; x ++){
				// Those entries must parse as regular notes or rests.
				tripletNotes[x] = initializeFromString(noteData);
			}
			return new TripletNote(tripletType, whiteDuration, tripletNotes);
		}else if(midiType == -8){
			String text = (noteFields[4]);
			if(text.equals("sfp")){
				return new TextNote("sfp");
			}else {
				return new TextNote(text);
			}
		}else if(midiType == -9){
			int octave = Integer.parseInt(miscData[0]);
			int name = Integer.parseInt(noteFields[1]);
			int articulation = Integer.parseInt(noteFields[4]);
			// The articulation number indexes the enum's values, so a number past its last
			// constant throws.
			return new GraceNote(name, octave, RegularNote.Articulation.values()[(articulation)]);
		}else if(midiType == -10){
			int cleff = Integer.parseInt(noteFields[1]);
			return new CleffNote(cleff);
		}else if(Integer.parseInt(midiData[0]) > -1){
			noteData.add(0, nextNoteWhole);
			return RegularNote.initializeFromString(noteData);
		}else{
			throw new NumberFormatException("failed to parse note of type:" + midiData[0]);
		}
	}

	/**
	 * Only notes before uiIndex count, and a later clef note replaces an earlier one.
	 */
	public int getCleffAt(int uiIndex){
		int cleff = defaultCleff;
		// With notes [regular, clef 1, regular], uiIndex 2 checks indices 0 and 1 and returns 1,
		// while uiIndex 1 returns defaultCleff.
		for(int x = 0; x < uiIndex && x < notes.size(); x ++) {
			if (notes.get(x).getType() == -10) { // cleff note
				cleff = ((CleffNote) notes.get(x)).cleff;
			}
		}
		return cleff;
	}
}
