package com.dorroRo.SoundFont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import valvaBex.note.RegularNote;

public class SoundFontMidiTimbreSetTest {
    static byte[] grandPiano() throws IOException {
        return Files.readAllBytes(Paths.get("src/main/res/raw/grand_piano.sf2"));
    }

    static void assertUnreadable(byte[] bytes) {
        try {
            SoundFontMidiTimbreSet.read(new ByteArrayInputStream(bytes), false);
            fail("read should fail");
        } catch (IOException expected) {
        }
    }

    @Test
    public void readsThePresetAndRendersTheNote() throws IOException {
        SoundFontMidiTimbreSet sf = SoundFontMidiTimbreSet.read(new ByteArrayInputStream(grandPiano()), false);
        assertEquals(1, sf.instrumentTimbreSets.length);
        assertEquals("Grand Piano", sf.instrumentTimbreSets[0].instrumentName);
        assertEquals(0, sf.instrumentTimbreSets[0].getPre().getMIDI_number());
        assertEquals(0, sf.instrumentTimbreSets[0].getPre().getBank());
        sf.setFrameRate(44100);
        short[] held = new short[4410];
        assertFalse(sf.fillBuffer(60, 0f, 44100, held, 0.8f, RegularNote.Articulation.none));
        int peak = 0;
        for (short s : held) peak = Math.max(peak, Math.abs(s));
        assertTrue("peak " + peak, peak > 5000);
        // two seconds on, the half-second note has been released and has faded out
        short[] after = new short[4410];
        assertTrue(sf.fillBuffer(60, 88200f, 22050, after, 0.8f, RegularNote.Articulation.none));
        assertTrue(Arrays.equals(new short[4410], after));
    }

    @Test
    public void rejectsAFileThatIsNotRiff() {
        assertUnreadable("this is not a sound font".getBytes());
        byte[] wave = "RIFF\u0004\0\0\0WAVE".getBytes();
        assertUnreadable(wave);
    }

    @Test
    public void rejectsTruncatedChunks() throws IOException {
        byte[] bytes = grandPiano();
        assertUnreadable(Arrays.copyOf(bytes, 30000));            // inside 'smpl'
        assertUnreadable(Arrays.copyOf(bytes, bytes.length - 10)); // inside 'shdr'
    }
}
