package com.dorroRo.SoundFont.soundFontMidiTimbreSet;

/**
 * One sample zone of an instrument: the keys and velocities it answers, the sample it plays
 * (indices into the shared sample array) and the generator values that shape it.
 */
public class TimbreRange {
    public final int keyLow, keyHigh, velLow, velHigh;
    public final short[] data;
    /** start and end are sample indices in data; loopEnd is the first sample after the loop */
    public final int start, end, loopStart, loopEnd;
    public final int sampleRate;
    public final int rootKey;
    /** coarse tune, fine tune and the sample's pitch correction, in cents */
    public final int tuneCents;
    /** cents per key, 100 by default */
    public final int scaleTuning;
    /** 0 no loop, 1 loops while sounding, 3 loops until release then plays to the end */
    public final int sampleModes;
    /** initial attenuation in centibels */
    public final int attenuation;
    /** volume envelope: times in timecents, sustain in centibels of attenuation */
    public final int delay, attack, hold, decay, sustain, release;
    /** 0.5 for one half of a stereo pair, so both halves sum to one mono voice */
    public final float gain;

    public TimbreRange(int keyLow, int keyHigh, int velLow, int velHigh, short[] data,
                       int start, int end, int loopStart, int loopEnd, int sampleRate, int rootKey,
                       int tuneCents, int scaleTuning, int sampleModes, int attenuation,
                       int delay, int attack, int hold, int decay, int sustain, int release, float gain) {
        this.keyLow = keyLow;
        this.keyHigh = keyHigh;
        this.velLow = velLow;
        this.velHigh = velHigh;
        this.data = data;
        this.start = start;
        this.end = end;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
        this.sampleRate = sampleRate;
        this.rootKey = rootKey;
        this.tuneCents = tuneCents;
        this.scaleTuning = scaleTuning;
        this.sampleModes = sampleModes;
        this.attenuation = attenuation;
        this.delay = delay;
        this.attack = attack;
        this.hold = hold;
        this.decay = decay;
        this.sustain = sustain;
        this.release = release;
        this.gain = gain;
    }

    public boolean contains(int key, int velocity) {
        return key >= keyLow && key <= keyHigh && velocity >= velLow && velocity <= velHigh;
    }

    /** true when the loop points make a usable loop */
    public boolean loops() {
        return (sampleModes & 1) != 0 && loopEnd - loopStart > 1;
    }

    @Override
    public String toString() {
        return "{ \"keys\":\"" + keyLow + "-" + keyHigh + "\", \"velocities\":\"" + velLow + "-" + velHigh
                + "\", \"start\":\"" + start + "\", \"end\":\"" + end + "\", \"loop\":\"" + loopStart + "-" + loopEnd
                + "\", \"sampleRate\":\"" + sampleRate + "\", \"rootKey\":\"" + rootKey + "\", \"tune\":\"" + tuneCents
                + "\", \"sampleModes\":\"" + sampleModes + "\" }";
    }
}
