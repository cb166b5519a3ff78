/*
 * Reads a SoundFont 2 file into memory and renders its notes as mono 16-bit frames. parse walks
 * the RIFF chunks, keeping the 'smpl' sample words and the 'pdta' records, and build resolves each
 * preset's zones through their instruments into TimbreRange objects whose generator values are
 * already merged. Both fillBuffer overloads go to render, which applies the articulation and then
 * has mix add every zone of the first set that covers the key at VELOCITY. mix gets the sample
 * position from position and the gain from Envelope. Every block is computed from its start frame
 * alone, and frameRate, shared by mix and Envelope, should be set before rendering.
 */
package com.dorroRo.SoundFont;

import android.content.Context;

import com.dorroRo.SoundFont.io.RiffFormat.Reader;
import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.InstrumentGenModIndcies;
import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.PresetHeader;
import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.PresetZoneGenerator;
import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.PresetZoneIndex;
import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.PresetZoneModulator;
import com.dorroRo.SoundFont.soundFontMidiTimbreSet.InstrumentTimbreSet;
import com.dorroRo.SoundFont.soundFontMidiTimbreSet.TimbreRange;
import com.dorroRo.player.soundEvent.MidiTimbreSet;
import com.dorroRo.xml.BufferedInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import valvaBex.note.RegularNote;

/**
 * A SoundFont 2 file read into memory: every preset with its sample zones. Notes are played from
 * the first preset (a sound font handed to a track is one instrument).
 */
public class SoundFontMidiTimbreSet implements MidiTimbreSet {
    /** zones are picked for this velocity; notes carry none of their own (Midi.java writes 100) */
    static final int VELOCITY = 100;
    /**
     * The key the second fillBuffer plays, and the root key when neither the zone nor the sample
     * gives a usable one.
     */
    static final int MIDDLE_C = 60;

    // generator operators used here (SoundFont 2.01, section 8.1.2)
    static final int START_OFFSET = 0, END_OFFSET = 1, STARTLOOP_OFFSET = 2, ENDLOOP_OFFSET = 3,
            START_COARSE = 4, END_COARSE = 12, DELAY_VOL_ENV = 33, ATTACK_VOL_ENV = 34, HOLD_VOL_ENV = 35,
            DECAY_VOL_ENV = 36, SUSTAIN_VOL_ENV = 37, RELEASE_VOL_ENV = 38, INSTRUMENT = 41, KEY_RANGE = 43,
            VEL_RANGE = 44, STARTLOOP_COARSE = 45, ATTENUATION = 48, ENDLOOP_COARSE = 50, COARSE_TUNE = 51,
            FINE_TUNE = 52, SAMPLE_ID = 53, SAMPLE_MODES = 54, SCALE_TUNING = 56, ROOT_KEY = 58, GENERATORS = 61;
    /** generators a preset zone adds to the instrument's value */
    static final int[] PRESET_ADDITIVE = {DELAY_VOL_ENV, ATTACK_VOL_ENV, HOLD_VOL_ENV, DECAY_VOL_ENV,
            SUSTAIN_VOL_ENV, RELEASE_VOL_ENV, ATTENUATION, COARSE_TUNE, FINE_TUNE, SCALE_TUNING};

    /**
     * One entry per preset that has at least one playable zone, in file order; build throws rather
     * than leave it empty, and only index 0 is rendered.
     */
    public final InstrumentTimbreSet[] instrumentTimbreSets;
    /**
     * Output frames per second; it sets the pitch ratio in mix and turns envelope timecents into
     * frames.
     */
    private int frameRate = 44100;

    SoundFontMidiTimbreSet(InstrumentTimbreSet[] instrumentTimbreSets) {
        this.instrumentTimbreSets = instrumentTimbreSets;
    }

    /**
     * Reads a SoundFont shipped as a raw resource.
     */
    public static SoundFontMidiTimbreSet read(Context context, int rawResource, boolean lowMemory) throws IOException {
        return read(context.getResources().openRawResource(rawResource), lowMemory);
    }

    /**
     * Reads a whole SoundFont 2 file and closes the stream. With lowMemory only the first preset
     * and the samples it plays are kept.
     *
     * @throws IOException if the stream is not a RIFF 'sfbk' file or a chunk is cut short or
     *                     points outside its data
     */
    public static SoundFontMidiTimbreSet read(InputStream source, boolean lowMemory) throws IOException {
        try (BufferedInputStream in = new BufferedInputStream(source)) {
            return parse(in, lowMemory);
        }
    }

    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Mixes frameArray.length frames of a note into frameArray, starting startFrame frames after
     * the note began. The key is held for noteFrames frames (shortened or lengthened by the
     * articulation) and then released.
     *
     * @param volume 0..1 of full scale
     * @return true once the note has sounded out (released and faded, or its sample ended)
     */
    @Override
    public boolean fillBuffer(int midiNote, float startFrame, int noteFrames, short[] frameArray, float volume,
                              RegularNote.Articulation a) {
        // A multiplier of 1.0 leaves the pitch to the key alone.
        return render(midiNote, 1.0, startFrame, noteFrames, frameArray, volume, a);
    }

    /**
     * Mixes frames i .. i+frameArray.length of a held middle-C voice whose pitch is multiplied by
     * timeMultiplier; the two channel volumes are averaged, as the output is mono.
     */
    @Override
    public boolean fillBuffer(int i, float leftVolume, float rightVolume, short[] frameArray, float timeMultiplier,
                              RegularNote.Articulation a) {
        // With Integer.MAX_VALUE held frames the key is in practice never released, so such a
        // voice finishes only when an unlooped sample runs out.
        return render(MIDDLE_C, timeMultiplier, i, Integer.MAX_VALUE, frameArray, (leftVolume + rightVolume) / 2f, a);
    }

    private boolean render(int key, double pitchMultiplier, double startFrame, int noteFrames, short[] out,
                           float volume, RegularNote.Articulation a) {
        // A non-positive rate or multiplier mixes nothing and reports the note as finished, so the
        // caller can drop it.
        if (frameRate <= 0 || pitchMultiplier <= 0) return true;
        int holdFrames = noteFrames;
        float gain = volume;
        // the same lengths and accents Midi.java writes for these articulations
        if (a != null) switch (a) {
            case stacatto: holdFrames = noteFrames / 2; break;
            case rooftop: holdFrames = noteFrames / 2; gain *= 1.2f; break;
            case accent: gain *= 1.2f; break;
            case stacattisimo: holdFrames = noteFrames / 4; break;
            // Worked in long so a large noteFrames cannot overflow: 44100 frames becomes 44100 *
            // 11 / 6 = 80850, and Integer.MAX_VALUE is capped back to Integer.MAX_VALUE.
            case fermatta: holdFrames = (int) Math.min(Integer.MAX_VALUE, noteFrames * 11L / 6); break;
            default: break;
        }
        // A key that no zone covers returns true at once; otherwise the note is finished only when
        // every covering zone reports silence.
        boolean finished = true;
        for (TimbreRange t : instrumentTimbreSets[0].getTimbres()) {
            if (t.contains(key, VELOCITY) && !mix(t, key, pitchMultiplier, startFrame, holdFrames, out, gain))
                finished = false;
        }
        return finished;
    }

    /** @return true when this zone is silent from the end of the block on */
    private boolean mix(TimbreRange t, int key, double pitchMultiplier, double startFrame, int holdFrames,
                        short[] out, float volume) {
        // Sample frames advanced per output frame. With key 72, root key 60, scale tuning 100 and
        // no tuning the factor is 2^(1200/1200) = 2, and a 22050 Hz sample at a 44100 frame rate
        // then gives a ratio of 1.0.
        double ratio = pitchMultiplier * Math.pow(2, ((key - t.rootKey) * t.scaleTuning + t.tuneCents) / 1200.0)
                * t.sampleRate / frameRate;
        // Negative attenuation is clamped to 0 so it never boosts; t.gain is 0.5 for a linked
        // stereo half.
        double amp = volume * t.gain * centibelsToGain(Math.max(0, t.attenuation));
        // Rebuilt on each call from the current frameRate, as blocks carry no state between calls.
        Envelope env = new Envelope(t, holdFrames);
        for (int k = 0; k < out.length; k++) {
            double f = startFrame + k;
            if (f < 0) continue; // before the note starts
            double level = env.level(f);
            double pos = position(t, ratio, f, holdFrames);
            // Mixing stops at the first silent frame; the rest of out keeps what it already held.
            if (level < 0 || pos < 0) return true;
            int index = (int) pos;
            double frac = pos - index;
            int next = index + 1;
            // The interpolation partner wraps to the loop start while looping (for mode 3 only
            // while the key is held); otherwise at the sample end it repeats the last index so
            // nothing past t.end is read.
            if (t.loops() && (t.sampleModes != 3 || f < holdFrames) && next >= t.loopEnd) next = t.loopStart;
            else if (next >= t.end) next = index;
            double sample = t.data[index] + (t.data[next] - t.data[index]) * frac;
            // Added to what out already holds, so several zones and notes sum; the next line
            // clamps to 16 bits instead of letting the sum wrap around.
            int mixed = out[k] + (int) Math.round(sample * level * amp);
            out[k] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
        }
        double end = startFrame + out.length;
        // Checks the frame just past the block, so the caller learns the note is silent without
        // another call.
        return env.level(end) < 0 || position(t, ratio, end, holdFrames) < 0;
    }

    /** sample position at frame f of the note, or -1 once an unlooped sample has ended */
    private static double position(TimbreRange t, double ratio, double f, int holdFrames) {
        boolean loops = t.loops();
        double p;
        // Mode 3 loops while the key is held: the position is frozen at its wrapped value at
        // release and then advances straight on towards the sample end.
        if (loops && t.sampleModes == 3 && f >= holdFrames) {
            // loops until release, then plays on from where the loop was to the end
            p = wrap(t, t.start + holdFrames * ratio) + (f - holdFrames) * ratio;
            loops = false;
        } else {
            p = t.start + f * ratio;
        }
        if (loops) return wrap(t, p);
        // -1 tells mix that the sample has ended.
        return p < t.end ? p : -1;
    }

    private static double wrap(TimbreRange t, double p) {
        if (p < t.loopEnd) return p;
        int loopLength = t.loopEnd - t.loopStart;
        // Folds a position past the loop end back into the loop: with loopStart 100, loopEnd 200
        // and p 250 this gives 100 + 150 % 100 = 150. timbre clears the sample modes of loops
        // shorter than 2 frames.
        return t.loopStart + (p - t.loopStart) % loopLength;
    }

    static double centibelsToGain(double cb) {
        // Centibels of attenuation to an amplitude factor: 200 cB gives 0.1, and 60 cB about 0.5.
        return Math.exp(-cb * Math.log(10) / 200.0);
    }

    /**
     * Volume envelope: delay, linear attack, hold, decay in decibels to the sustain level, and
     * after the key is let go a release in decibels down to silence.
     */
    private final class Envelope {
        /**
         * All stage lengths are in output frames.
         */
        final double delay, attack, hold, decay, release, sustainCb;
        final int holdFrames;
        final double releaseFromCb;

        Envelope(TimbreRange t, int holdFrames) {
            // -12000 timecents is the instant value; delay and hold then become 0 rather than the
            // one-frame minimum that frames gives.
            delay = t.delay <= -12000 ? 0 : frames(t.delay);
            attack = frames(t.attack);
            hold = t.hold <= -12000 ? 0 : frames(t.hold);
            decay = frames(t.decay);
            release = frames(t.release);
            // Sustain is an attenuation in centibels, kept within 0..1440.
            sustainCb = Math.max(0, Math.min(1440, t.sustain));
            this.holdFrames = holdFrames;
            double atRelease = held(holdFrames);
            // The level at the moment of release, in centibels, is where the release starts. A
            // zero level (key let go during the delay) gives infinity, so level returns -1 right
            // after release.
            releaseFromCb = atRelease <= 0 ? Double.POSITIVE_INFINITY : -200 * Math.log10(atRelease);
        }

        double frames(int timecents) {
            // Timecents to frames: frameRate * 2^(tc/1200), with tc clamped to -12000..8000. At
            // 44100, 0 tc is 44100 frames and -1200 tc is 22050. The one-frame minimum keeps the
            // divisions by attack, decay and release from dividing by zero.
            return Math.max(1, frameRate * Math.pow(2, Math.max(-12000, Math.min(8000, timecents)) / 1200.0));
        }

        double held(double f) {
            if (f < delay) return 0;
            f -= delay;
            if (f < attack) return f / attack;
            f -= attack;
            if (f < hold) return 1;
            f -= hold;
            // Decay falls linearly in centibels, 1000 cB per decay length, and stops at the
            // sustain level. With 500 cB sustain and a decay of 44100 frames, the sustain level is
            // reached 22050 frames into the decay.
            return centibelsToGain(Math.min(sustainCb, 1000 * f / decay));
        }

        /** gain at frame f, or -1 once the release has faded out */
        double level(double f) {
            if (f < holdFrames) return held(f);
            // Release falls 1000 cB per release length from the level at release; from 960 cB on
            // the voice counts as silent.
            double cb = releaseFromCb + 1000 * (f - holdFrames) / release;
            return cb >= 960 ? -1 : centibelsToGain(cb);
        }
    }

    // ---- reading ----

    private static final class SampleHeader {
        String name;
        /**
         * Values as stored in the 'shdr' records; start, end and loop points count 16-bit sample
         * words.
         */
        int start, end, startLoop, endLoop, sampleRate, originalPitch, pitchCorrection, sampleLink, sampleType;
    }

    /** records of the 'pdta' list */
    private static final class Pdta {
        final List<PresetHeader> phdr = new ArrayList<>();
        final List<PresetZoneIndex> pbag = new ArrayList<>();
        final List<PresetZoneModulator> pmod = new ArrayList<>();
        final List<PresetZoneGenerator> pgen = new ArrayList<>();
        /**
         * Each 22-byte 'inst' record is split into a name and the index of its first 'ibag' zone.
         */
        final List<String> instNames = new ArrayList<>();
        final List<Integer> instBags = new ArrayList<>();
        final List<InstrumentGenModIndcies> ibag = new ArrayList<>();
        final List<PresetZoneModulator> imod = new ArrayList<>();
        final List<PresetZoneGenerator> igen = new ArrayList<>();
        final List<SampleHeader> shdr = new ArrayList<>();
    }

    private static SoundFontMidiTimbreSet parse(BufferedInputStream in, boolean lowMemory) throws IOException {
        String riff = fourCC(in);
        if (!"RIFF".equals(riff)) throw new IOException("not a RIFF file");
        // remaining counts the bytes of the RIFF body still unread.
        long remaining = size(in);
        String form = fourCC(in);
        if (!"sfbk".equals(form)) throw new IOException("not a SoundFont: RIFF form is '" + form + "'");
        remaining -= 4;
        short[] samples = null;
        Pdta pdta = null;
        while (remaining >= 8) {
            String id = fourCC(in);
            long size = size(in);
            remaining -= 8;
            if (size > remaining) throw new IOException("truncated chunk '" + id + "'");
            // Chunks are padded to an even length; the pad is capped at what remains so a final
            // odd chunk whose pad byte is absent still reads.
            long padded = Math.min(remaining, size + (size & 1));
            remaining -= padded;
            // Chunks other than lists, and lists too short to hold a type, are skipped whole.
            if (!"LIST".equals(id) || size < 4) {
                skip(in, padded, id);
                continue;
            }
            String kind = fourCC(in);
            long listLeft = size - 4;
            if ("sdta".equals(kind)) {
                while (listLeft >= 8) {
                    String sub = fourCC(in);
                    long subSize = size(in);
                    listLeft -= 8;
                    if (subSize > listLeft) throw new IOException("truncated chunk '" + sub + "'");
                    long subPadded = Math.min(listLeft, subSize + (subSize & 1));
                    listLeft -= subPadded;
                    if ("smpl".equals(sub)) {
                        samples = readSamples(in, subSize);
                        // Skips the pad byte of an odd-sized chunk, if any.
                        skip(in, subPadded - subSize, sub);
                    } else {
                        skip(in, subPadded, sub);
                    }
                }
            } else if ("pdta".equals(kind)) {
                // A later 'pdta' list replaces an earlier one, as a later 'smpl' replaces the
                // samples.
                pdta = new Pdta();
                while (listLeft >= 8) {
                    String sub = fourCC(in);
                    long subSize = size(in);
                    listLeft -= 8;
                    if (subSize > listLeft) throw new IOException("truncated chunk '" + sub + "'");
                    long subPadded = Math.min(listLeft, subSize + (subSize & 1));
                    listLeft -= subPadded;
                    try {
                        readRecords(in, sub, subSize, pdta);
                    } catch (IOException e) {
                        throw new IOException("chunk '" + sub + "': " + e.getMessage(), e);
                    }
                    skip(in, subPadded - subSize, sub);
                }
            }
            // Skips what the list reading left: unread sub-chunk bytes plus the pad byte. For an
            // 'INFO' list of size 100, listLeft is 96 and padded - size is 0, so all 96 bytes are
            // skipped.
            skip(in, listLeft + padded - size, kind);
        }
        if (samples == null) throw new IOException("SoundFont has no 'smpl' chunk");
        if (pdta == null) throw new IOException("SoundFont has no 'pdta' chunk");
        return build(pdta, samples, lowMemory);
    }

    private static String fourCC(BufferedInputStream in) throws IOException {
        return Reader.getString(in, 4);
    }

    /** an unsigned 32-bit chunk size */
    private static long size(BufferedInputStream in) throws IOException {
        // Masked so a size above 2 GiB stays positive instead of turning negative.
        return Reader.getRiffLength(in) & 0xFFFFFFFFL;
    }

    private static void skip(BufferedInputStream in, long n, String chunk) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // A skip of zero need not mean end of stream; reading one byte tells a true end from a
            // stall.
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException("truncated chunk '" + chunk + "'");
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private static short[] readSamples(BufferedInputStream in, long byteSize) throws IOException {
        long count = byteSize / 2;
        // An odd last byte is not a sample; it is skipped after the loop.
        if (count > Integer.MAX_VALUE - 8) throw new IOException("'smpl' chunk too large");
        // grown as data arrives, so a chunk that claims more than the file holds fails before a
        // large allocation
        short[] samples = new short[(int) Math.min(count, 1 << 20)];
        byte[] buffer = new byte[8192];
        int filled = 0;
        int carry = -1;
        while (filled < count) {
            // Bytes still owed to this chunk, one fewer while a low byte waits, so no byte of the
            // next chunk is read.
            int want = (int) Math.min(buffer.length, (count - filled) * 2 - (carry >= 0 ? 1 : 0));
            int read = in.read(buffer, 0, want);
            if (read < 0) throw new EOFException("truncated chunk 'smpl'");
            for (int b = 0; b < read; b++) {
                if (carry < 0) {
                    carry = buffer[b] & 0xFF;
                } else {
                    if (filled == samples.length)
                        samples = java.util.Arrays.copyOf(samples, (int) Math.min(count, samples.length * 2L));
                    // Little-endian: the earlier byte is the low byte and the later one carries
                    // the sign.
                    samples[filled++] = (short) (carry | (buffer[b] << 8));
                    carry = -1;
                }
            }
        }
        skip(in, byteSize - count * 2, "smpl");
        return samples;
    }

    private static int records(String id, long size, int recordSize) throws IOException {
        // A chunk must hold whole records; the count is its size divided by the record size.
        if (size % recordSize != 0) throw new IOException("chunk '" + id + "' has a bad size: " + size);
        return (int) (size / recordSize);
    }

    private static PresetZoneGenerator generator(BufferedInputStream in) throws IOException {
        PresetZoneGenerator g = new PresetZoneGenerator();
        // The 16-bit amount is stored as its low and high bytes, which Zone joins again; for key
        // and velocity ranges they are the low and high ends.
        g.setGenraterOperator(in.getWord());
        int amount = in.getWord();
        g.setRange_low((byte) amount);
        g.setRange_high((byte) (amount >> 8));
        return g;
    }

    private static PresetZoneModulator modulator(BufferedInputStream in) throws IOException {
        PresetZoneModulator m = new PresetZoneModulator();
        m.setSourceOperator(in.getWord());
        m.setDestOperator(in.getWord());
        // The modulation amount is signed.
        m.setModAmount((short) in.getWord());
        m.setAmountSourceOperator(in.getWord());
        m.setAmountTransformOperator(in.getWord());
        return m;
    }

    private static void readRecords(BufferedInputStream in, String id, long size, Pdta p) throws IOException {
        switch (id) {
            case "phdr":
                // 38-byte records: a 20-byte name, three words and three double words.
                for (int n = records(id, size, 38); n > 0; n--) {
                    PresetHeader h = new PresetHeader();
                    h.setName(Reader.getString(in, 20));
                    h.setMIDI_number(in.getWord());
                    h.setBank(in.getWord());
                    h.setPresetZones_index(in.getWord());
                    h.setLibrary(Reader.getRiffLength(in));
                    h.setGenre(Reader.getRiffLength(in));
                    h.setMorphology(Reader.getRiffLength(in));
                    p.phdr.add(h);
                }
                break;
            case "pbag":
                for (int n = records(id, size, 4); n > 0; n--) {
                    PresetZoneIndex z = new PresetZoneIndex();
                    z.setGeneratorIndex(in.getWord());
                    z.setModulatorIndex(in.getWord());
                    p.pbag.add(z);
                }
                break;
            case "pmod":
                for (int n = records(id, size, 10); n > 0; n--) p.pmod.add(modulator(in));
                break;
            case "pgen":
                for (int n = records(id, size, 4); n > 0; n--) p.pgen.add(generator(in));
                break;
            case "inst":
                for (int n = records(id, size, 22); n > 0; n--) {
                    p.instNames.add(Reader.getString(in, 20));
                    p.instBags.add(in.getWord());
                }
                break;
            case "ibag":
                for (int n = records(id, size, 4); n > 0; n--) {
                    InstrumentGenModIndcies z = new InstrumentGenModIndcies();
                    z.setInstGenNdx(in.getWord());
                    z.setInstModNdx(in.getWord());
                    p.ibag.add(z);
                }
                break;
            case "imod":
                for (int n = records(id, size, 10); n > 0; n--) p.imod.add(modulator(in));
                break;
            case "igen":
                for (int n = records(id, size, 4); n > 0; n--) p.igen.add(generator(in));
                break;
            case "shdr":
                // 46-byte records: a 20-byte name, five double words and three words.
                for (int n = records(id, size, 46); n > 0; n--) {
                    SampleHeader s = new SampleHeader();
                    s.name = Reader.getString(in, 20);
                    s.start = Reader.getRiffLength(in);
                    s.end = Reader.getRiffLength(in);
                    s.startLoop = Reader.getRiffLength(in);
                    s.endLoop = Reader.getRiffLength(in);
                    s.sampleRate = Reader.getRiffLength(in);
                    int pitch = in.getWord();
                    s.originalPitch = pitch & 0xFF;
                    // The original pitch is an unsigned key byte; the correction is signed cents.
                    s.pitchCorrection = (byte) (pitch >> 8);
                    s.sampleLink = in.getWord();
                    s.sampleType = in.getWord();
                    p.shdr.add(s);
                }
                break;
            default:
                // Unknown sub-chunks are skipped whole.
                skip(in, size, id);
        }
    }

    /** one zone's generators: values and whether each was given */
    private static final class Zone {
        /**
         * Both arrays are indexed by generator operator; a later generator with the same operator
         * overwrites an earlier one.
         */
        final int[] value = new int[GENERATORS];
        final boolean[] given = new boolean[GENERATORS];

        Zone(List<PresetZoneGenerator> gens, int from, int to) {
            for (int i = from; i < to; i++) {
                PresetZoneGenerator g = gens.get(i);
                int op = g.getGenraterOperator();
                // Operators outside 0..60 are ignored.
                if (op < 0 || op >= GENERATORS) continue;
                // Joined back into a signed 16-bit value so negative timecents survive; low and
                // high read range bytes from it with masks.
                value[op] = (short) (((g.getRange_high() & 0xFF) << 8) | (g.getRange_low() & 0xFF));
                given[op] = true;
            }
        }

        int get(int op, Zone global, int fallback) {
            // Order of lookup: the zone's own value, then the global zone's, then the fallback.
            if (given[op]) return value[op];
            if (global != null && global.given[op]) return global.value[op];
            return fallback;
        }
    }

    private static int low(int range) {
        return range & 0xFF;
    }

    private static int high(int range) {
        return (range >> 8) & 0xFF;
    }

    private static void checkIndex(int from, int to, int size, String what) throws IOException {
        if (from < 0 || from > to || to > size)
            throw new IOException("SoundFont " + what + " index out of range: " + from + ".." + to + " of " + size);
    }

    private static SoundFontMidiTimbreSet build(Pdta p, short[] samples, boolean lowMemory) throws IOException {
        // The last record of each of these chunks is the terminal one, so a single record holds no
        // real preset or instrument.
        if (p.phdr.size() < 2) throw new IOException("SoundFont has no presets");
        if (p.instNames.size() < 2) throw new IOException("SoundFont has no instruments");
        if (p.pbag.isEmpty() || p.ibag.isEmpty() || p.shdr.isEmpty())
            throw new IOException("SoundFont is missing zone or sample records");
        // Low byte 0 and high byte 127: the full key or velocity range.
        int defaultRange = 127 << 8;
        HashMap<Long, short[]> compacted = new HashMap<>();
        ArrayList<InstrumentTimbreSet> sets = new ArrayList<>();
        // The last header is the terminal record and only marks where the previous preset's zones
        // end.
        int presets = lowMemory ? 1 : p.phdr.size() - 1;
        for (int pr = 0; pr < presets; pr++) {
            PresetHeader header = p.phdr.get(pr);
            int bagFrom = header.getPresetZones_index(), bagTo = p.phdr.get(pr + 1).getPresetZones_index();
            // size - 1 because the zone after the last one is read for its end indices.
            checkIndex(bagFrom, bagTo, p.pbag.size() - 1, "preset zone");
            ArrayList<TimbreRange> timbres = new ArrayList<>();
            ArrayList<PresetZoneModulator> zoneModulators = new ArrayList<>();
            ArrayList<PresetZoneGenerator> zoneGenerators = new ArrayList<>();
            Zone presetGlobal = null;
            for (int b = bagFrom; b < bagTo; b++) {
                int genFrom = p.pbag.get(b).getGeneratorIndex(), genTo = p.pbag.get(b + 1).getGeneratorIndex();
                int modFrom = p.pbag.get(b).getModulatorIndex(), modTo = p.pbag.get(b + 1).getModulatorIndex();
                checkIndex(genFrom, genTo, p.pgen.size(), "preset generator");
                checkIndex(modFrom, modTo, p.pmod.size(), "preset modulator");
                // Gathered from every zone of the preset, the global and skipped ones included,
                // and handed to InstrumentTimbreSet.
                zoneGenerators.addAll(p.pgen.subList(genFrom, genTo));
                zoneModulators.addAll(p.pmod.subList(modFrom, modTo));
                Zone zone = new Zone(p.pgen, genFrom, genTo);
                if (!zone.given[INSTRUMENT]) {
                    // only the first zone may be global; other zones without an instrument are ignored
                    if (b == bagFrom) presetGlobal = zone;
                    continue;
                }
                // The instrument index is read as unsigned 16-bit.
                int instrument = zone.value[INSTRUMENT] & 0xFFFF;
                // The last instrument record is the terminal one, and instrument + 1 is read
                // below.
                if (instrument >= p.instNames.size() - 1)
                    throw new IOException("SoundFont instrument index out of range: " + instrument);
                int pKeys = zone.get(KEY_RANGE, presetGlobal, defaultRange);
                int pVels = zone.get(VEL_RANGE, presetGlobal, defaultRange);
                int iBagFrom = p.instBags.get(instrument), iBagTo = p.instBags.get(instrument + 1);
                checkIndex(iBagFrom, iBagTo, p.ibag.size() - 1, "instrument zone");
                Zone instrumentGlobal = null;
                for (int ib = iBagFrom; ib < iBagTo; ib++) {
                    int iGenFrom = p.ibag.get(ib).getInstGenNdx(), iGenTo = p.ibag.get(ib + 1).getInstGenNdx();
                    checkIndex(iGenFrom, iGenTo, p.igen.size(), "instrument generator");
                    checkIndex(p.ibag.get(ib).getInstModNdx(), p.ibag.get(ib + 1).getInstModNdx(), p.imod.size(),
                            "instrument modulator");
                    Zone iz = new Zone(p.igen, iGenFrom, iGenTo);
                    if (!iz.given[SAMPLE_ID]) {
                        if (ib == iBagFrom) instrumentGlobal = iz;
                        continue;
                    }
                    TimbreRange t = timbre(p, samples, zone, presetGlobal, pKeys, pVels, iz, instrumentGlobal,
                            lowMemory ? compacted : null);
                    if (t != null) timbres.add(t);
                }
            }
            // Presets without a playable zone are left out, so an index into instrumentTimbreSets
            // need not match the file's preset number.
            if (!timbres.isEmpty())
                sets.add(new InstrumentTimbreSet(header.getName(), header, timbres, zoneModulators, zoneGenerators));
        }
        if (sets.isEmpty()) throw new IOException("SoundFont has no playable preset");
        return new SoundFontMidiTimbreSet(sets.toArray(new InstrumentTimbreSet[0]));
    }

    /** the timbre of one instrument zone as played through one preset zone, or null if it plays nothing */
    private static TimbreRange timbre(Pdta p, short[] samples, Zone preset, Zone presetGlobal, int pKeys, int pVels,
                                      Zone zone, Zone global, HashMap<Long, short[]> compacted) throws IOException {
        int[] g = new int[GENERATORS];
        // Defaults before the instrument zones apply: instant envelope stages, 100 cents per key,
        // a root key of -1 meaning the sample's own pitch, and the full key and velocity ranges.
        g[DELAY_VOL_ENV] = g[ATTACK_VOL_ENV] = g[HOLD_VOL_ENV] = g[DECAY_VOL_ENV] = g[RELEASE_VOL_ENV] = -12000;
        g[SCALE_TUNING] = 100;
        g[ROOT_KEY] = -1;
        g[KEY_RANGE] = g[VEL_RANGE] = 127 << 8;
        for (int op = 0; op < GENERATORS; op++) g[op] = zone.get(op, global, g[op]);
        // Only these generators add the preset zone's value; key and velocity ranges are
        // intersected below, and any other preset generator has no effect here.
        for (int op : PRESET_ADDITIVE) g[op] += preset.get(op, presetGlobal, 0);
        // Instrument keys 36..72 under preset keys 48..96 play keys 48..72; an empty intersection
        // plays nothing.
        int keyLow = Math.max(low(g[KEY_RANGE]), low(pKeys)), keyHigh = Math.min(high(g[KEY_RANGE]), high(pKeys));
        int velLow = Math.max(low(g[VEL_RANGE]), low(pVels)), velHigh = Math.min(high(g[VEL_RANGE]), high(pVels));
        if (keyLow > keyHigh || velLow > velHigh) return null;
        int sampleIndex = g[SAMPLE_ID] & 0xFFFF;
        if (sampleIndex >= p.shdr.size() - 1)
            throw new IOException("SoundFont sample index out of range: " + sampleIndex);
        SampleHeader s = p.shdr.get(sampleIndex);
        if ((s.sampleType & 0x8000) != 0) return null; // sample lives in a ROM this file does not hold
        // Offsets are fine plus 32768 times coarse, in long: start 1000, offset 10 and coarse 1
        // give 33778.
        long start = s.start + (long) g[START_OFFSET] + 32768L * g[START_COARSE];
        long end = s.end + (long) g[END_OFFSET] + 32768L * g[END_COARSE];
        long loopStart = s.startLoop + (long) g[STARTLOOP_OFFSET] + 32768L * g[STARTLOOP_COARSE];
        long loopEnd = s.endLoop + (long) g[ENDLOOP_OFFSET] + 32768L * g[ENDLOOP_COARSE];
        if (s.start < 0 || start < 0 || end <= start || end > samples.length)
            throw new IOException("sample '" + s.name + "' lies outside the sample data");
        if (s.sampleRate <= 0) throw new IOException("sample '" + s.name + "' has no sample rate");
        int modes = g[SAMPLE_MODES] & 3;
        // Only the low two bits are a mode; a loop outside the played range or shorter than 2
        // frames plays unlooped.
        if (loopStart < start || loopEnd > end || loopEnd - loopStart < 2) modes = 0;
        // A root-key generator counts only when within 0..127; an original pitch above 127 falls
        // back to MIDDLE_C.
        int rootKey = g[ROOT_KEY] >= 0 && g[ROOT_KEY] <= 127 ? g[ROOT_KEY]
                : s.originalPitch <= 127 ? s.originalPitch : MIDDLE_C;
        short[] data = samples;
        if (compacted != null) {
            // keep only this sample's own data; the whole 'smpl' chunk can then be let go
            int sampleStart = (int) start;
            // The key holds both start and end, so only zones using the exact same range share a
            // copy.
            long copyKey = ((long) sampleStart << 32) | end;
            short[] copy = compacted.get(copyKey);
            if (copy == null) {
                copy = java.util.Arrays.copyOfRange(samples, sampleStart, (int) end);
                compacted.put(copyKey, copy);
            }
            data = copy;
            start -= sampleStart;
            end -= sampleStart;
            loopStart -= sampleStart;
            loopEnd -= sampleStart;
        }
        // Halves of a stereo pair (type bits 2 or 4) with a valid link are played at half gain, as
        // the output is mono.
        boolean stereoHalf = (s.sampleType & 6) != 0 && s.sampleLink < p.shdr.size() - 1;
        // The tuning passed is coarse * 100 + fine + correction cents: coarse -1, fine 20 and
        // correction -5 give -85.
        return new TimbreRange(keyLow, keyHigh, velLow, velHigh, data, (int) start, (int) end,
                (int) Math.max(0, loopStart), (int) Math.max(0, loopEnd), s.sampleRate, rootKey,
                g[COARSE_TUNE] * 100 + g[FINE_TUNE] + s.pitchCorrection, g[SCALE_TUNING], modes, g[ATTENUATION],
                g[DELAY_VOL_ENV], g[ATTACK_VOL_ENV], g[HOLD_VOL_ENV], g[DECAY_VOL_ENV], g[SUSTAIN_VOL_ENV],
                g[RELEASE_VOL_ENV], stereoHalf ? 0.5f : 1f);
    }
}
