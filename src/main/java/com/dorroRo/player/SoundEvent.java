package com.dorroRo.player;

import com.dorroRo.player.soundEvent.MidiTimbreSet;

/**
 * One key sounding in an AudioPool. Positions and durations count frames at the pool's sample
 * rate; the key is held until soundPosition reaches noteDuration, then released.
 */
public class SoundEvent {
    /** octave * 12 + pitch - 1, as the keyboard computes it */
    public int noteNumber;
    /** the MIDI key played, noteNumber + 12 (pitch 1 at octave 4 is 60) */
    public int midiNote;
    public volatile int noteDuration;
    public volatile int soundPosition;
    public float volume;
    public MidiTimbreSet timbres;
    /** set once the sound has faded out; the event may then be reused */
    public volatile boolean finished;

    void start(int noteNumber, int noteDuration, float volume, MidiTimbreSet timbres) {
        this.noteNumber = noteNumber;
        this.midiNote = noteNumber + 12;
        this.noteDuration = noteDuration;
        this.soundPosition = 0;
        this.volume = volume;
        this.timbres = timbres;
        this.finished = false;
    }

    @Override
    public String toString() {
        return "{ \"noteNumber\":\"" + noteNumber + "\", \"noteDuration\":\"" + noteDuration
                + "\", \"soundPosition\":\"" + soundPosition + "\", \"finished\":\"" + finished + "\" }";
    }
}
