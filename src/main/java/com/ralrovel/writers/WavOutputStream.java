/*
 * Opens a 44100 Hz wave file stream and gathers what a render needs from the drawing data: its
 * tracks, the tempo from its key, and a grand piano sound font read from a raw resource.
 */
package com.ralrovel.writers;

import com.talretec.R;
import com.dorroRo.SoundFont.SoundFontMidiTimbreSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import valvaBex.DrawingDataBox;
import valvaBex.Track;

import waveFormat.WaveOutputStream;

public class WavOutputStream {
	public final WaveOutputStream out;
	public final ArrayList<Track> tracks;
	public final float volumeMultiplier;
	public final int tempo;
	public final int frameRate;
	public final SoundFontMidiTimbreSet instrumento;
	public int position;
	public WavOutputStream(File output, DrawingDataBox ddb) throws IOException {
		// The sample rate passed here and the one stored in frameRate are separate literals and
		// must be changed together.
		this.out = new WaveOutputStream(output, 44100);
		this.tracks = ddb.tracks;
		this.instrumento = SoundFontMidiTimbreSet.read(ddb.context, R.raw.grand_piano, false);
		this.tempo = ddb.key.tempo;		
		this.frameRate = 44100;
		// Each track gets an equal share of full volume, so four tracks give 0.25 each.
		this.volumeMultiplier = 1.0f / tracks.size();
	}
}
