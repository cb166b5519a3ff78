package com.dorroRo.player;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.talretec.R;
import com.dorroRo.SoundFont.SoundFontMidiTimbreSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import valvaBex.note.RegularNote;

/**
 * The keyboard's live voices: each pressed key becomes a SoundEvent that a mixing thread renders
 * from its SoundFont and writes to an AudioTrack until the key is released and has faded out.
 */
public class AudioPool {
    /** frames mixed per write */
    static final int BLOCK = 512;
    /** a key whose release never comes is let go after this long */
    static final int MAX_HOLD_SECONDS = 8;
    /** key loudness: MIDI velocity 100, as Midi.java plays notes */
    static final float VOLUME = 100 / 127f;

    public final Context context;
    /** in a layout editor preview nothing is played */
    public final boolean editMode;
    public final int sampleRate;
    private final SoundEventRecycler recycler = new SoundEventRecycler();
    /**
     * Sounding and finished key events. Only test and destroy change the list, on the caller's
     * thread; the mixing thread reads it under the recycler's lock.
     */
    public final ArrayList<SoundEvent> keyEvents = recycler.allocated;
    /** read sound fonts by file; null is the bundled grand piano */
    private final HashMap<File, SoundFontMidiTimbreSet> soundFonts = new HashMap<>();
    private volatile boolean running;
    /** the current mixing thread; one left over from destroy ends at its next block */
    private volatile Thread thread;

    public AudioPool(Context context, boolean editMode) {
        this.context = context;
        this.editMode = editMode;
        AudioManager am = editMode ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = am == null ? null : am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        sampleRate = rate != null ? Integer.parseInt(rate) : 44100;
    }

    /**
     * Starts a held voice for the key; it sounds until its noteDuration is set back to its
     * soundPosition (the key is let go), then fades out through the sound font's release.
     *
     * @param soundFont the track's SF2 file; null or missing plays the bundled grand piano
     * @throws IOException if the grand piano itself cannot be read
     */
    public void test(int pitch, int octave, File soundFont) throws IOException {
        if (editMode) return;
        SoundFontMidiTimbreSet timbres = timbres(soundFont);
        synchronized (recycler) {
            // events that have faded out go back to the cache for reuse
            for (int i = keyEvents.size() - 1; i >= 0; i--) {
                if (keyEvents.get(i).finished) recycler.cached.add(keyEvents.remove(i));
            }
            SoundEvent event = recycler.cached.isEmpty() ? new SoundEvent()
                    : recycler.cached.remove(recycler.cached.size() - 1);
            event.start(octave * 12 + pitch - 1, sampleRate * MAX_HOLD_SECONDS, VOLUME, timbres);
            keyEvents.add(event);
            recycler.notifyAll();
        }
        if (!running || thread == null || !thread.isAlive()) {
            running = true;
            thread = new Thread(this::mix, "AudioPool");
            thread.start();
        }
    }

    private SoundFontMidiTimbreSet timbres(File soundFont) throws IOException {
        File key = soundFont != null && soundFont.exists() ? soundFont : null;
        SoundFontMidiTimbreSet timbres = soundFonts.get(key);
        if (timbres != null) return timbres;
        if (key == null) {
            timbres = SoundFontMidiTimbreSet.read(context, R.raw.grand_piano, false);
        } else {
            try {
                timbres = SoundFontMidiTimbreSet.read(new FileInputStream(key), false);
            } catch (IOException e) {
                // an unreadable sound font plays the bundled piano instead
                CrashReporterInt reporter = CrashReporter.reporter;
                if (reporter != null) reporter.sendDefaultErrorReport(e, "sound font:" + key);
                timbres = timbres(null);
            }
        }
        timbres.setFrameRate(sampleRate);
        soundFonts.put(key, timbres);
        return timbres;
    }

    /** the mixing thread: renders every sounding event block by block into its own AudioTrack */
    private void mix() {
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, BLOCK * 4), AudioTrack.MODE_STREAM);
        short[] block = new short[BLOCK];
        ArrayList<SoundEvent> sounding = new ArrayList<>();
        try {
            while (running && thread == Thread.currentThread()) {
                synchronized (recycler) {
                    sounding.clear();
                    for (SoundEvent event : keyEvents) {
                        if (!event.finished) sounding.add(event);
                    }
                    if (sounding.isEmpty()) {
                        // nothing to play: wait for a key or destroy
                        recycler.wait();
                        continue;
                    }
                }
                Arrays.fill(block, (short) 0);
                for (SoundEvent event : sounding) {
                    boolean done = event.timbres.fillBuffer(event.midiNote, event.soundPosition, event.noteDuration,
                            block, event.volume, RegularNote.Articulation.none);
                    event.soundPosition += BLOCK;
                    // set last: a finished event may be reused by test at once
                    if (done) event.finished = true;
                }
                if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) track.play();
                track.write(block, 0, BLOCK);
            }
        } catch (InterruptedException e) {
            running = false;
        } catch (RuntimeException e) {
            running = false;
            CrashReporterInt reporter = CrashReporter.reporter;
            if (reporter != null) reporter.sendDefaultErrorReport(e, "key sound");
        } finally {
            track.release();
        }
    }

    /** Stops the mixing thread, silences every key and lets the sound fonts go. */
    public void destroy() {
        running = false;
        synchronized (recycler) {
            keyEvents.clear();
            recycler.cached.clear();
            recycler.notifyAll();
        }
        soundFonts.clear();
    }
}
