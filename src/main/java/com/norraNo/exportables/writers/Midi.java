package com.norraNo.exportables.writers;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import valvaBex.TimeSignatures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import valvaBex.DrawingDataBox;
import valvaBex.RepeatsTimeTempoAndKeyChanges;
import valvaBex.note.DynamicNote;
import valvaBex.note.GraceNote;
import valvaBex.note.OctavaNote;
import valvaBex.note.RegularNote;
import valvaBex.note.RestNote;
import valvaBex.note.TripletNote;
import valvaBex.note.notesDrawer.PageHolderView;

/**
 * Writes a format-1 MIDI file. Track 0 holds tempo changes and one chunk follows per non-empty
 * track. The fields carry state between helper calls, so one instance writes one file.
 */
public class Midi {
	public long restBetweenNotes = 0;
	public int count =0;
	public int extraOctave=0;
	public int deltaTime=0;
	public int borrowedTime=0;
	public byte volume=100;
	public byte vincrement=0;
	/**
	 * The file is written inside the constructor.
	 */
	public Midi(int tempo, int resolution, File file, PageHolderView page){
		createHead(page.getDrawingData(), resolution, file,false);
	}
	public Midi(int tempo, int resolution, File file, DrawingDataBox data){
		createHead(data, resolution, file,false);
	}
	public final void createHead(DrawingDataBox data, int resolution, File f,boolean createAddition){
		// The value becomes the header's ticks per quarter note: 2 gives 384, 4 gives 192 and 8
		// gives 96. Any other value is used as given.
		if (resolution == 2) {
			resolution = 24 * 16;
		}else if(resolution == 4){
			resolution = 12*16;
		}else if(resolution ==8){
			resolution = 6*16;
		}
		byte[] head = new byte[14];
		head[0] = 'M';
		head[1] = 'T';
		head[2]='h';
		head[3]='d';
		head[4]=0;
		head[5]=0;
		head[6]=0;
		head[7]=6;
		head[8]=0;
		head[9]=1;
		head[10]=0;
		// The high byte is always 0, so the track count plus the tempo track must fit in one byte.
		// Empty tracks write no chunk, so only tracks with notes are counted.
		int chunkCount = 1;
		for(int track=0; track <data.tracksSize(); track++){if(data.trackNotesSize(track)>0){chunkCount++;}}
		head[11] = (byte) chunkCount;

		head[12] = (byte) ((resolution >> 8) & 0xFF);
		head[13] = (byte) (resolution& 0xFF);
		ArrayList<Byte> track0 = new ArrayList<>();
		int placeStart = track0.size();
		RepeatsTimeTempoAndKeyChanges times= data.measureMetaData;
		byte zero = 0;
		int lastMeasure =0;
		// The highest measure with any meta change bounds the tempo loop.
		for(int i =0; i < times.size(); i++){
			if(times.get(i).measureIndex>lastMeasure){lastMeasure=times.get(i).measureIndex;}
		}
		track0.add((byte) 'M');	track0.add((byte) 'T');	track0.add((byte) 'r'); track0.add((byte) 'k');//mtrk (meta track)
		track0.add(zero);track0.add(zero);track0.add(zero); track0.add(zero);//add the size as the last thing to go into the header (saves a bit of computation)
		int treePosition=0;//note-length units from the start of the piece to the current measure
		int lastTempoPosition=0;//position of the previous tempo event, which each delta counts from
		for(int treeP=0;treeP <= lastMeasure; treeP++) {
			if(times.containsTempoChange(treeP) != 0) {
				// Multiplying by 6 turns note-length units into ticks.
				track0.addAll(variableLengthQuantity((treePosition-lastTempoPosition)*6));
				lastTempoPosition=treePosition;
				double secondsPerQuarterNote = 60.0d/ times.getPreviousTempoChange(treeP);
				// 0x0F4240 is 1,000,000 microseconds. It is scaled by secondsPerQuarterNote one
				// base-256 digit at a time, and each digit's fraction carries into the next. At 60
				// bpm the factor is 1.0, so the bytes stay 0F 42 40.
				byte[] bytes = new byte[]{0x0F,(byte)0x42,0x40};
				double carry =0;
				double number, roundingError;
				for (int i = 0; i < 3; i++)
				{
					number = (double) bytes[i] * secondsPerQuarterNote + carry;
					bytes[i] = (byte) number;
					roundingError = number - bytes[i];
					carry = 256 * roundingError;
				}

				track0.add((byte) 0xFF); track0.add((byte) 0x51); track0.add((byte) 0x03);// set tempo
				track0.add(bytes[0]); track0.add(bytes[1]); track0.add(bytes[2]);
			}
			treePosition += TimeSignatures.GetTimeSignatureBeatCount(times.getPreviousTimeChange(treeP));
		}
		track0.add(zero);// set delta time to 0
		track0.add((byte) 0xFF); track0.add((byte) 0x2F); track0.add(zero);
		// The chunk length excludes the 8-byte MTrk header. It is stored big-endian in bytes 4 to
		// 7.
		int change = track0.size()-(placeStart+8);//set the data the 4 bytes
		track0.set(placeStart+7, (byte) change);
		track0.set(placeStart+6, (byte) (change>>8));
		track0.set(placeStart+5, (byte) (change>>16));
		track0.set(placeStart+4, (byte) (change>>24));
		for(int track=0; track <data.tracksSize(); track++){// for every track
			// Empty tracks write no chunk.
			if(data.trackNotesSize(track)<=0){continue;}
			restBetweenNotes = 0;
			ArrayList<Byte> trackNotes = new ArrayList<>();
			byte byteZero = 0;
			int note=0;//the note being analyzed
			count=0;
			extraOctave = 0;
			// Dynamics belong to their track, so each track starts at the default loudness.
			volume = 100;
			variableLengthQuantity(restBetweenNotes);
			restBetweenNotes =0;
			trackNotes.add((byte) 'M');	trackNotes.add((byte) 'T');	trackNotes.add((byte) 'r'); trackNotes.add((byte) 'k');//mtrk
			trackNotes.add(byteZero);trackNotes.add(byteZero);trackNotes.add(byteZero); trackNotes.add(byteZero);
			trackNotes.add(byteZero);//delta time
			// As a byte, track-64 equals 0xC0+track, a program change on channel track. Channels
			// only go up to 15.
			trackNotes.add((byte) (track-64));//program change: track number and instrument
			trackNotes.add(data.getTrack(track).instrument);
			if(createAddition){
				Objects.requireNonNull(data.getTrack(track).page);
			}
			int beatsPerMeasure = TimeSignatures.GetTimeSignatureBeatCount(data.measureMetaData.getPreviousTimeChange(0));
			if(createAddition){
				data.getTrack(track).page.getStartNote();
			}
			for(int measure=0,beatAmount=0; note<data.trackNotesSize(track);note++){
				/*get the note's beat amount*/
				beatAmount += data.getNote(track,note).getLength();
				// Once the beats reach the measure's count, the excess carries into the next
				// measure. That measure's time signature then sets the new limit.
				if(beatAmount >= beatsPerMeasure){// if this new note starts a new measure,
					//update the measure position
					beatAmount-=beatsPerMeasure;
					measure++;
					if(track==0){
						data.measureMetaData.containsTempoChange(measure);
					}
					beatsPerMeasure = TimeSignatures.GetTimeSignatureBeatCount(data.measureMetaData.getPreviousTimeChange(measure));
				}
				/* add note letters and instruments */
				if(data.getNote(track,note).getType()==0){// if the note is a normal simple note
					regularNote(trackNotes, (RegularNote)data.getNote(track,note),track);
					count+=data.getNote(track,note).getLength();
					if(count > 16){count-=16;}
				}else{
					switch(data.getNote(track,note).getType()){
						case(-1):// add a rest
							makeRest(data.getNote(track,note).getLength());
							break;
						case(-2):
							volume = (byte) ((DynamicNote) data.getNote(track,note)).volume;
							break;
						case(-5)://set the extraOctave adder
							// Every later note is shifted 12 semitones up or down until the clear
							// note sets this back to 0.
							extraOctave = ((OctavaNote)data.getNote(track,note)).up?1:-1;
							break;
						case(-6):// set to zero
							extraOctave=0;
							break;
						case(-7):
							TripletNote triplet = (TripletNote) data.getNote(track,note);
							deltaTime = (byte) triplet.length;
							for(int _note=0; _note <triplet.notes.length; _note++){
								if(triplet.notes[_note] instanceof RegularNote){
									RegularNote noteTriplet = (RegularNote) triplet.notes[_note];
									// The length is shortened to two thirds while the note is
									// written, then set back to the value it had.
									int writtenLength = noteTriplet.length;
									noteTriplet.length = (noteTriplet.length*2)/3;
									regularNote(trackNotes, noteTriplet,track);
									// Two thirds of 6 ticks is 4 per unit; what the rounded length
									// loses is rested, so the next note starts on time.
									restBetweenNotes+=writtenLength*4-noteTriplet.length*6;
									noteTriplet.length=writtenLength;
								}else if(triplet.notes[_note] instanceof RestNote){
									RestNote noteTriplet = (RestNote) triplet.notes[_note];
									int writtenLength = noteTriplet.length;
									noteTriplet.setLength((noteTriplet.length*2)/3);
									makeRest(triplet.notes[_note].getLength());
									restBetweenNotes+=writtenLength*4-noteTriplet.length*6;
									noteTriplet.setLength(writtenLength);
								}else{
									CrashReporterInt reporter = CrashReporter.reporter;
									if(reporter!=null){
										reporter.sendDefaultErrorReport("note unidentified type","class:"+triplet.notes[_note].getClass());
									}
								}
							}
							count+=data.getNote(track,note).getLength();
							if(count > 16){count-=16;}
							break;
						case(-10):
							break;
						case(-9):
							GraceNote grace = (GraceNote) data.getNote(track,note);
							// Like any event, the note-on follows the delta of the rests before it.
							trackNotes.addAll(variableLengthQuantity(restBetweenNotes));
							restBetweenNotes =0;
							trackNotes.add((byte) (0x90 + track));
							trackNotes.add((byte) (getMidiNoteNumber(grace)));
							trackNotes.add((byte) (volume+vincrement));//default loudness
							// The grace note sounds for 6 ticks. borrowedTime makes the next
							// deltaTime call subtract them, so the following note keeps its place.
							deltaTime=6;
							deltaTime(trackNotes);
							trackNotes.add((byte) (0x80 + track));
							trackNotes.add((byte) (getMidiNoteNumber(grace)));//play note at midi note
							trackNotes.add(byteZero);
							borrowedTime+=6;
							break;
						default:
							CrashReporterInt reporter = CrashReporter.reporter;
							if(reporter!=null){
								reporter.sendDefaultErrorReport("failed to write note:"+data.getNote(track,note).getType(),"note:"
										+data.getNote(track,note),"note type:"+data.getNote(track,note).getType());
							}
					}
				}
			}
			trackNotes.add(byteZero);
			trackNotes.add((byte) 0xFF); trackNotes.add((byte) 0x2F); trackNotes.add(byteZero);
			int trackBytes = 0;
			// trackNotes starts with its own header, so the offset is 0.
			change = trackNotes.size()-(trackBytes+8);//set the data the 4 bytes
			trackNotes.set(7, (byte) change);
			trackNotes.set(6, (byte) (change>>8));
			trackNotes.set(5, (byte) (change>>16));
			trackNotes.set(4, (byte) (change>>24));
			track0.addAll(trackNotes);
		}

		// The layout is the 14-byte MThd, then track 0, then every note track in order.
		byte[] allData = new byte[track0.size()+14];
		int i=0;
		for(; i<14; i++){//add head
			allData[i] = head[i];
		}
		for(int p=0; p<track0.size();p++){
			allData[p+i] = track0.get(p);
		}
		// Write failures are reported, not thrown, so the caller gets no error.
		try {
			FileOutputStream outputStream = new FileOutputStream(f);
			outputStream.write(allData);
			outputStream.close();
		}catch (FileNotFoundException e){
			CrashReporterInt reporter = CrashReporter.reporter;
			if(reporter!=null){
				reporter.sendDefaultErrorReport(e,"file:"+f,"file exists:"+f.exists());
			}

		} catch (IOException e) {
			CrashReporterInt reporter = CrashReporter.reporter;
			if(reporter!=null){
				reporter.sendDefaultErrorReport(e,"file:"+f,"file exists:"+f.exists());
			}
		}
	}
	/**
	 * Writes the held duration minus any time taken by a grace note, then clears both. A grace
	 * note can take more than a short note holds: what is left over comes off the rest after it.
	 */
	public final void deltaTime(ArrayList<Byte> bytes){
		int held = deltaTime-borrowedTime;
		restBetweenNotes = Math.max(restBetweenNotes+Math.min(held, 0), 0);
		bytes.addAll(variableLengthQuantity(Math.max(held, 0)));
		deltaTime=0;
		borrowedTime=0;
	}
	public final int getMidiNoteNumber(RegularNote note){
		return getMidiNoteNumber(note.name,note.octave);
	}
	public final void makeRest(int length){
		// Rests accumulate and become the delta before the next note-on. Length 4 adds 24 ticks.
		restBetweenNotes+=length*6;
	}
	public final void regularNote(ArrayList<Byte> bytes, RegularNote note, int track){
		ArrayList<Byte> b =variableLengthQuantity(restBetweenNotes);
		restBetweenNotes =0;
		bytes.addAll(b);
		// Ordinals 1 and 4 hold for half the length and rest for the other half. Ordinals 3 and 4
		// add 20 to the velocity. Ordinal 5 holds for 11/6 of the usual 6 ticks per unit. Later
		// ordinals hold for the full length.
		switch(note.articulation.ordinal()){
			case 0:deltaTime=note.length*6;break;
			case 1:restBetweenNotes+=(deltaTime=note.length*3);break;
			case 2:deltaTime=note.length*6;break;
			case 3:deltaTime=note.length*6;vincrement=20;break;
			case 4:
				restBetweenNotes+=(deltaTime=note.length*3);
				vincrement=20;break;
			case 5:deltaTime=note.length*11;break;
			default:deltaTime=note.length*6;break;
		}


		bytes.add((byte) (0x90+track));
		bytes.add((byte) (getMidiNoteNumber(note)));
		// volume+vincrement is capped at 127, the highest valid MIDI data byte.
		bytes.add((byte) Math.min(volume+vincrement, 127));//default loudness
		for(int i=0; note.chord!=null && i < note.chord.length;i++){
			// A zero delta makes each chord note start together with the main note.
			bytes.add(zero);
			bytes.add((byte) (0x90+track));
			bytes.add((byte) (getMidiNoteNumber(note.chord[i][0],note.chord[i][1])));
			bytes.add((byte) Math.min(volume+vincrement, 127));//default loudness
		}
		deltaTime(bytes);
		bytes.add((byte) (0x80+track));
		bytes.add((byte) (getMidiNoteNumber(note)));//play note at midi note
		bytes.add(zero);
		for(int i=0; note.chord!=null && i < note.chord.length;i++){
			bytes.add(zero);
			bytes.add((byte) (0x80+track));
			bytes.add((byte) (getMidiNoteNumber(note.chord[i][0],note.chord[i][1])));
			bytes.add(zero);
		}
		// The velocity boost applies to this one note only.
		vincrement=0;
	}
	private final byte zero=0;
	/**
	 * Encodes l as a MIDI variable-length quantity. l must be non-negative, since the signed shift
	 * never brings a negative value to 0.
	 */
	public final ArrayList<Byte> variableLengthQuantity(long l){
		try {
			ArrayList<Byte> bytes = new ArrayList<>();
			if (l == 0) {
				bytes.add((byte) 0);
				return bytes;
			}
			// Seven-bit groups are taken low first and the order is reversed at the end. Every
			// byte except the last output byte gets the 0x80 flag. For example, 200 gives 0x81
			// 0x48.
			for (int whichByte = 0; l != 0; whichByte++) {
				long b = l & 0b01111111;
				if (whichByte > 0) {
					b = b | 0b10000000;
				}
				bytes.add((byte) b);
				l = l >> 7;
				if(bytes.size()==100){
					CrashReporterInt reporter = CrashReporter.reporter;
					if(reporter!=null){
						reporter.sendDefaultErrorReport("variable length quantity failed","initial value:"+l);
					}
				}
			}
			ArrayList<Byte> finalBytes = new ArrayList<>();
			for (int i = bytes.size() - 1; i >= 0; i--) {
				finalBytes.add(bytes.get(i));
			}
			return finalBytes;
		}catch (Exception e){
			CrashReporterInt reporter = CrashReporter.reporter;
			if(reporter!=null){
				reporter.sendDefaultErrorReport("variable length quantity failed","initial value:"+l);
			}
			throw e;
		}
	}
	/**
	 * letter starts at 1, so octave 4 with letter 1 and no octava gives 60.
	 */
	public final int getMidiNoteNumber(int letter, int octave){
		return ((octave+extraOctave+1) * 12) + letter - 1;
	}
}
