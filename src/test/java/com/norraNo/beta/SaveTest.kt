/*
 * Checks that a song saved from the score view opens again unchanged, that track parsing rejects
 * malformed text, that a zip holding only a track entry still opens, and that an open-file error
 * report reaches Crashlytics. Each test builds a SheetMusicView on a Robolectric activity and
 * fills its drawing data directly. A snapshot of that data is taken before saving and again after
 * reopening. Any field lost in the round trip makes the two snapshots unequal.
 */
package com.norraNo.beta

import Analytics.CrashReporter
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import valvaBex.TimeSignatures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import valvaBex.Lyrics
import valvaBex.Track
import valvaBex.note.DynamicNote
import valvaBex.note.OctavaNote
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import valvaBex.note.TripletNote
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SaveTest {
    /**
     * Built through setup() so the views get a full context and a files directory to write to;
     * each test instance builds its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Pairs one list per track (instrument, default clef, lyrics as a list, each note's saved
     * string) with the saved measure metas; lists and pairs compare by content, so assertEquals
     * compares whole songs.
     */
    private fun snapshot(paper: SheetMusicView) = paper.drawingData.let { ddb ->
        (0 until ddb.tracksSize()).map { i ->
            val t = ddb.getTrack(i)
            listOf(t.instrument, t.defaultCleff, t.lyrics?.toList(), t.notes.map { it.save() })
        } to ddb.measureMetaData.save()
    }

    @Test
    fun aSavedSongOpensAgainWithItsTracksNotesAndMetas() {
        val paper = SheetMusicView(activity, null)
        val ddb = paper.drawingData
        // Empties the song first so it holds exactly the two tracks added next, at indices 0 and
        // 1.
        ddb.clearTracks()
        ddb.addTrack(40.toByte())
        ddb.addTrack(0.toByte())
        ddb.setTrackDefaultCleff(1, 1)
        // The quotes, angle brackets, ampersand and hyphens are characters a text or markup save
        // format may have to escape, so they must come back as they were.
        ddb.getTrack(0).lyrics = Lyrics.parse("say \"hi\" <to> me & you-and-me")
        ddb.getTrack(1).lyrics = Lyrics.parse("la-la la")
        // A chord with two added members, so chord members are saved and parsed too.
        val chord = RegularNote(32, 2, 5, 4, RegularNote.Articulation.none).apply { addChord(5, 4); addChord(8, 4) }
        // One note of each kind, added at consecutive indices 0 to 6 of track 0.
        listOf(chord, RestNote(32), DynamicNote(80), OctavaNote(true, true), RegularNote(16, 1, 7, 4, RegularNote.Articulation.stacatto),
            OctavaNote(false, true), TripletNote(0, 32)).forEachIndexed { i, n -> ddb.addNote(0, i, n) }
        listOf(RegularNote(64, 0, 3, 3, RegularNote.Articulation.none), RestNote(64)).forEachIndexed { i, n -> ddb.addNote(1, i, n) }
        val metas = ddb.measureMetaData
        // The time change is built from 3 and 4 by createTimeSignatureByte and passed as an int.
        metas.setTimeChange(activity, 2, TimeSignatures.createTimeSignatureByte(3, 4).toInt())
        metas.setKeyChange(activity, 1, 8)
        // The tempo is set on the meta object itself rather than through a setter that takes the
        // activity.
        metas.getMeta(1).tempoChange = 96
        metas.setOpenRepeat(activity, 1, true)
        metas.setCloseRepeat(activity, 3, true)
        paper.setSongTitle("round trip")
        val before = snapshot(paper)

        // The file is named after the song title and written to filesDir with the .znotes
        // extension.
        val file = paper.save.save()
        assertEquals(File(activity.filesDir, "round trip.znotes"), file)

        val reopened = SheetMusicView(activity, null)
        reopened.save.openInternalFileType(file, reopened)
        assertEquals(before, snapshot(reopened))
        assertEquals("round trip", reopened.save.songTitle)
        // Measure 2 has no tempo of its own, so the lookup must find the 96 set on measure 1.
        assertEquals(96, reopened.drawingData.measureMetaData.getPreviousTempoChange(2))
        assertEquals(96, TimeSignatures.GetTimeSignatureBeatCount(reopened.drawingData.measureMetaData.getPreviousTimeChange(2)))
    }

    @Test
    fun theParsersRejectBrokenTracks() {
        val ddb = SheetMusicView(activity, null).drawingData
        for (broken in listOf("0>0/32>0>[5", "0>0/32>0>[-3]>[4]>0")) {
            // runCatching turns a successful parse into a null exception, so the assertion below
            // fails and names the string that parsed.
            val thrown = runCatching { Track.parse(broken, 0, ddb) }.exceptionOrNull()
            assertTrue("$broken parsed", thrown is RuntimeException)
        }
    }

    @Test
    fun aZipWithoutMetadataOpensItsTracksAndABrokenOneLeavesAnEmptySong() {
        // Writes one zip entry per name and text pair; use() closes the stream, so the file is
        // complete before it is opened.
        fun zip(name: String, vararg entries: Pair<String, String>) = File(activity.filesDir, name).also { f ->
            ZipOutputStream(FileOutputStream(f)).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()) } }
        }
        val paper = SheetMusicView(activity, null)
        // The archive holds a single track entry and no metadata entry.
        paper.save.openZip(zip("plain.znotes", "/track0.txt" to "1>5/32>0>[5]>[4]>0,32>0>[-1]>[0]>0"))
        val track = paper.drawingData.getTrack(0)
        // Instrument 5, clef 1 and both comma-separated notes must be read from that one entry.
        assertEquals(listOf(5, 1, 2), listOf(track.instrument.toInt(), track.defaultCleff, track.notes.size))

        val fresh = SheetMusicView(activity, null)
        // This is the same broken track text the parser test rejects; openZip must not throw and
        // leaves a song with one empty track.
        fresh.save.openZip(zip("broken.znotes", "/track0.txt" to "0>0/32>0>[5"))
        assertEquals(1, fresh.drawingData.tracksSize())
        assertEquals(0, fresh.drawingData.getTrack(0).notes.size)
    }

    @Test
    fun aFileThatCannotBeReadIsReportedWithTheErrorItCameWith() {
        val error = Exception("failed to open notate file")
        // The file does not exist; only the report path is exercised.
        CrashReporter.sendOpenFileErrorReport(File(activity.filesDir, "gone.znotes"), error)
        // The `in` check uses the exception's identity-based equals, so the recorded exception
        // must be this same object.
        assertTrue(error in FirebaseCrashlytics.getInstance().recordedExceptions)
    }
}
