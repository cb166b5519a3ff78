/*
 * Robolectric tests of the app's playback: both play menu items, the on-screen keyboard, and
 * importing and picking a sound font. RecordingAudioTrack replaces AudioTrack's native 16-bit
 * write. It appends each written sample to one static list and sleeps about as long as the samples
 * would play, so tests can measure loudness and tell whether anything was played at all. Work that
 * ends off the main thread is awaited with waitFor, which polls a condition while idling the main
 * looper so that posted callbacks run. The sample list and the GartaBex and PickSoundFontDialog
 * statics outlive a test, so quietStart resets them before each one. The list is read and cleared
 * only under its own lock because writes may come from another thread.
 */
package com.talretec.services.audio

import android.content.Intent
import android.media.AudioTrack
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import com.dorroRo.player.Midi.midisequencer.OnCompletionListener
import com.norraNo.dialogs.editInstrumentDialog.PickSoundFontDialog
import com.talretec.R
import com.talretec.activities.ImportSoundFont
import com.talretec.activities.main_activity
import com.talretec.soundfonts.PickSoundFontActivity
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import jaldaTia.ModuleLoadingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import valvaBex.note.DynamicNote
import valvaBex.note.RegularNote
import valvaBex.note.RegularNote.Articulation
import valvaBex.note.RestNote
import valvaBex.note.TripletNote
import valvaBex.repeatsTimeTempoAndKeyChanges.MeasureMetas
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import javax.sound.midi.MetaMessage
import javax.sound.midi.MidiSystem
import javax.sound.midi.ShortMessage

/** Keeps what the app writes to an AudioTrack as 16-bit samples, taking as long as playing them would. */
@Implements(AudioTrack::class)
class RecordingAudioTrack : ShadowAudioTrack() {
    /**
     * Robolectric calls this in place of AudioTrack's native write of shorts. It copies
     * data[offset] through data[offset + size - 1] into played and reports all size samples as
     * written, so the caller never sees a short write.
     */
    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
        synchronized(played) { for (i in offset until offset + size) played.add(data[i]) }
        // Integer division gives one millisecond per 44 samples: 4410 samples sleep 100 ms, and a
        // write of fewer than 44 samples does not sleep at all.
        Thread.sleep(size / 44L)
        return size
    }

    companion object {
        /**
         * One list serves every AudioTrack and every test, and it only grows until someone clears
         * it.
         */
        val played = ArrayList<Short>()
        /**
         * Largest absolute sample, or 0 when nothing was written; widening to Int first lets
         * -32768 count as 32768.
         */
        fun peak() = synchronized(played) { played.maxOfOrNull { Math.abs(it.toInt()) } ?: 0 }
    }
}

/** Playing sound from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAudioTrack::class])
class SoundTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, because statics keep the values earlier tests and activities left.
     * Each static is set to a known value and the recorded samples are dropped.
     */
    @Before
    fun quietStart() {
        GartaBex.implementation = GartaBex_implementation(app)
        GartaBex.NotescriptCache = null
        GartaBex.seenTutorial = true
        PickSoundFontDialog.track = null
        synchronized(RecordingAudioTrack.played) { RecordingAudioTrack.played.clear() }
    }

    /**
     * Runs every task now due on the main looper without moving the looper's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Creates, starts, resumes and shows main_activity, then idles so that work posted during
     * startup has run before the test goes on.
     */
    private fun start() = Robolectric.buildActivity(main_activity::class.java).setup().visible().get().also { idle() }

    /**
     * Polls done every 10 ms for up to 30 seconds, idling the main looper each round so callbacks
     * posted from other threads get to run. Past the deadline the assert fails with "waited for"
     * followed by what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            assertTrue("waited for $what", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Flattens a MIDI track into strings. A short message gives tick, command in hex, channel and
     * both data bytes, so a note-on of key 60 at velocity 64 on channel 0 at tick 0 reads "0:90/0
     * 60 64". A tempo meta event (type 0x51) gives its three data bytes read big-endian as
     * microseconds per quarter, masked with 255 so no byte turns negative. Every other event is
     * dropped.
     */
    private fun events(track: javax.sound.midi.Track) = (0 until track.size()).map { track[it] }.mapNotNull { e ->
        when (val m = e.message) {
            is ShortMessage -> "${e.tick}:${Integer.toHexString(m.command)}/${m.channel} ${m.data1} ${m.data2}"
            is MetaMessage -> if (m.type == 0x51) "${e.tick}:tempo " + m.data.fold(0) { a, b -> a shl 8 or (b.toInt() and 255) } else null
            else -> null
        }
    }

    @Test
    fun playWritesTheSongAsAMidiFileThatMediaPlayerPlaysAndPlayAgainPauses() {
        // Every source the shadow player opens reports a 1000 ms duration and no preparation
        // delay; the 1100 ms wait at the end relies on this.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val main = start()
        val ddb = main.paper.drawingData
        // Key step 5 with a second key added by addChord; in the expected MIDI this note sounds
        // keys 64 and 67 together.
        val chord = RegularNote(32, 0, 5, 4, Articulation.none).apply { addChord(8, 4) }
        // Track 0 gets one note per index. In the expected MIDI every note after the dynamic
        // sounds at velocity 64, against 100 on track 1.
        listOf(DynamicNote(64), RegularNote(32, 0, 1, 4, Articulation.none), RestNote(32), chord,
            TripletNote(0, 32), RegularNote(32, 0, 1, 5, Articulation.stacattisimo))
            .forEachIndexed { i, n -> ddb.addNote(0, i, n) }
        // The new track plays program 40 on channel 1, which shows up below as "0:c0/1 40 0".
        ddb.addTrack(40.toByte())
        ddb.addNote(1, 0, RegularNote(64, 0, 3, 4, Articulation.none))
        // At 192 ticks per quarter, measure 0 fills 768 ticks. Measure 1 has tempo 60 and time
        // value 3 shl 4 or 4 (52), and it spans 576 ticks (3 × 192), so measure 2's tempo of 240
        // lands at 1344. The tempos come out as 1000000 and 250000 microseconds per quarter,
        // beside the starting 500000.
        ddb.measureMetaData.add(MeasureMetas("1,0,${3 shl 4 or 4},-1,60"))
        ddb.measureMetaData.add(MeasureMetas("2,0,0,-1,240"))
        // The saved form of both tracks is taken before playing and compared afterwards, showing
        // that writing the MIDI file leaves the song unchanged.
        val song = (0..1).map { ddb.saveTrack(it) }

        // The click writes the song to Export/tempfile.mid under the app's external files folder,
        // and that file is read back here.
        shadowOf(main).clickMenuItem(R.id.main_menu_play)
        val file = File(main.getExternalFilesDir(null), "Export/tempfile.mid")
        val sequence = MidiSystem.getSequence(file)
        assertEquals(192, sequence.resolution)
        // Traced: the quarter at key 60 runs from 0 to 192, the rest to 384, and the chord to 576.
        // The triplet's three notes start 64 ticks apart, at 576, 640 and 704, and each stops 60
        // ticks after it starts. The staccatissimo note still runs its full 192 ticks from 768.
        assertEquals(listOf(
            listOf("0:tempo 500000", "768:tempo 1000000", "1344:tempo 250000"),
            listOf("0:c0/0 0 0", "0:90/0 60 64", "192:80/0 60 0", "384:90/0 64 64", "384:90/0 67 64",
                "576:80/0 64 0", "576:80/0 67 0", "576:90/0 59 64", "636:80/0 59 0", "640:90/0 59 64",
                "700:80/0 59 0", "704:90/0 59 64", "764:80/0 59 0", "768:90/0 72 64", "960:80/0 72 0"),
            listOf("0:c0/1 40 0", "0:90/1 62 100", "384:80/1 62 0")), sequence.tracks.map { events(it) })
        assertEquals(song, (0..1).map { ddb.saveTrack(it) })

        // This one MediaPlayer object is followed through all three clicks, and the third click
        // starts it again.
        val mp = main.ps.mp!!
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).state)
        assertTrue(main.ps.isPlaying)
        shadowOf(main).clickMenuItem(R.id.main_menu_play)
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mp).state)
        assertFalse(main.ps.isPlaying)

        shadowOf(main).clickMenuItem(R.id.main_menu_play)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).state)
        // Moving the clock 1100 ms passes the 1000 ms duration set above, so the shadow reports
        // completion. The app's handling then leaves the player IDLE and ps.exists false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mp).state)
        assertFalse(main.ps.exists)
    }

    @Test
    fun play2RendersTheSongThroughTheSoundFontReportsCompletionOnceAndStops() {
        val main = start()
        val ddb = main.paper.drawingData
        // At 240 bpm a quarter lasts a quarter of a second, which keeps the render short.
        ddb.key.tempo = 240
        listOf(RegularNote(32, 0, 1, 4, Articulation.none), RestNote(32), RegularNote(32, 0, 5, 4, Articulation.none))
            .forEachIndexed { i, n -> ddb.addNote(0, i, n) }
        var completions = 0
        // Clicks play 2, then wraps whatever completion listener ps_v2.mp holds after that click.
        // Each completion is counted and then passed on to the wrapped listener.
        fun play() {
            shadowOf(main).clickMenuItem(R.id.main_menu_play_2)
            val report = main.ps_v2.mp.onCompletionListener
            main.ps_v2.mp.onCompletionListener = OnCompletionListener { completions++; report.onCompletion(it) }
        }

        play()
        // Both conditions must hold, so a completion reported while isPlaying is still true keeps
        // the wait going.
        waitFor("the song to end") { completions > 0 && !main.ps_v2.isPlaying }
        Thread.sleep(700) // the player's last pause before it lets go
        idle()
        // Checked after the pause, so a second completion for the same song would show up here.
        assertEquals(1, completions)
        assertFalse(main.ps_v2.exists)
        // 96 blocks of 114 frames per quarter at 240 bpm: three quarters, then the piano's release
        val played = synchronized(RecordingAudioTrack.played) { RecordingAudioTrack.played.toShortArray() }
        // At least 3 × 96 × 114 = 32832 samples: one quarter each for the two notes and the rest
        // between them.
        assertTrue(played.size >= 3 * 96 * 114)
        // A peak above 1000 separates real sound from a stream of near-zero samples.
        assertTrue(RecordingAudioTrack.peak() > 1000)
        // The first 10944 samples, one quarter, cover the first note, so they cannot all be zero.
        assertTrue(played.slice(0 until 96 * 114).any { it.toInt() != 0 })

        // a long song, stopped while it is being rendered: nothing is played
        ddb.key.tempo = 60
        // Length 128 is four quarters, which is four seconds at tempo 60. A hundred such notes
        // after the existing three give a song of over 400 seconds, so it can be stopped while it
        // renders.
        repeat(100) { ddb.addNote(0, 3, RegularNote(128, 0, 1, 4, Articulation.none)) }
        synchronized(RecordingAudioTrack.played) { RecordingAudioTrack.played.clear() }
        // The output object left by the first song. The wait below ends once pbr.out is a
        // different object.
        val last = main.ps_v2.mp.pbr.out
        play()
        waitFor("the render") { main.ps_v2.mp.pbr.out !== last }
        // A second click of play 2 during the render stops the song, and the stop is still
        // reported as a completion, the second one.
        shadowOf(main).clickMenuItem(R.id.main_menu_play_2)
        waitFor("the stop") { completions > 1 && !main.ps_v2.isPlaying }
        Thread.sleep(700)
        idle()
        assertEquals(2, completions)
        // Not one sample of the long song reached the audio track.
        assertTrue(RecordingAudioTrack.played.isEmpty())
    }

    @Test
    fun play2TakesTheFirstTracksSoundFontAgainAfterASongWithoutOne() {
        val main = start()
        val ddb = main.paper.drawingData
        ddb.key.tempo = 240
        ddb.addNote(0, 0, RegularNote(32, 0, 1, 4, Articulation.none))
        // the piano with its samples silenced
        val bytes = File("src/main/res/raw/grand_piano.sf2").readBytes()
        // Read as ISO-8859-1, each byte maps to one char, so indexOf gives a byte offset. Adding 8
        // skips the chunk's four-byte id and four-byte size.
        val at = String(bytes, Charsets.ISO_8859_1).indexOf("smpl") + 8
        // The size is the little-endian 32-bit value just before the data, as RIFF chunks store
        // it, and exactly that many bytes are zeroed.
        bytes.fill(0, at, at + ByteBuffer.wrap(bytes, at - 4, 4).order(ByteOrder.LITTLE_ENDIAN).int)
        val silent = File(app.cacheDir, "silent.sf2").apply { writeBytes(bytes) }
        // Sets track 0's sound font file (null for none), plays, and waits until ps_v2 neither
        // plays nor exists. It returns a copy of only this song's samples.
        fun play(synth: File?): List<Short> {
            ddb.getTrack(0).synth = synth
            synchronized(RecordingAudioTrack.played) { RecordingAudioTrack.played.clear() }
            shadowOf(main).clickMenuItem(R.id.main_menu_play_2)
            waitFor("the song to end") { !main.ps_v2.isPlaying && !main.ps_v2.exists }
            return synchronized(RecordingAudioTrack.played) { RecordingAudioTrack.played.toList() }
        }
        // An empty recording does not count as quiet, so a song that plays nothing fails the
        // check.
        fun quiet(played: List<Short>) = played.isNotEmpty() && played.all { it.toInt() == 0 }
        // Silent font, then none, then silent again. The loud middle run shows a song without a
        // font still sounds, and the last quiet run shows the track's font is taken again
        // afterwards.
        assertTrue(quiet(play(silent)))
        assertTrue(play(null).any { Math.abs(it.toInt()) > 1000 })
        assertTrue(quiet(play(silent)))
    }

    @Test
    fun aKeyPressSoundsThePianoUntilTheKeyIsLetGo() {
        val main = start()
        val keyboard = main.keyBoard
        val key = keyboard.keys[0]!!
        // The touch lands at three quarters of the keyboard's height, at the horizontal centre of
        // key 0.
        val y = keyboard.height * 0.75f
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key.centerX(), y, 0))
        val event = keyboard.aw!!.keyEvents.single()
        // Key 0 is note 36, that is 3 × 12.
        assertEquals(3 * 12, event.noteNumber)
        waitFor("the key's sound") { RecordingAudioTrack.peak() > 1000 }
        // The key is still held, so the event is not finished even though the sound is already
        // loud.
        assertFalse(event.finished)

        // Released 10 ms after the press, measured in event time.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, key.centerX(), y, 0))
        // The held length stays under one second's worth of frames at aw's sample rate.
        assertTrue(event.noteDuration < keyboard.aw!!.sampleRate)
        // finished turns true only some time after the release, so it is awaited rather than
        // asserted.
        waitFor("the sound to fade out") { event.finished }
        keyboard.aw!!.destroy()
    }

    @Test
    fun aSoundFontHandedToTheAppIsImportedAndPickedForATrack() {
        val source = File(app.cacheDir, "download.sf2")
        File("src/main/res/raw/grand_piano.sf2").copyTo(source)
        // A share intent carrying a file URI and the sound font MIME type.
        val send = Intent(Intent.ACTION_SEND).setType("audio/x-soundfont").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source))
        // single() fails if the manifest routes the intent to no activity or to several.
        assertEquals(ImportSoundFont::class.java.name, app.packageManager.queryIntentActivities(send, 0).single().activityInfo.name)
        val import = Robolectric.buildActivity(ImportSoundFont::class.java, send).setup().get()
        // The source file is named download.sf2, so "Grand_Piano" must come from the file's
        // contents. The name appears only later, hence the wait.
        waitFor("the instrument name") { import.et.text.toString() == "Grand_Piano" }
        import.findViewById<Button>(R.id.import_sound_font_button).performClick()
        assertTrue(import.isFinishing)
        val copy = File(app.getExternalFilesDir(null), "SoundFonts/Grand_Piano.sf2")
        // The copy is finished only after the click returns, so the test waits until the sizes
        // match before comparing bytes.
        waitFor("the copy") { copy.length() == source.length() }
        assertArrayEquals(source.readBytes(), copy.readBytes())

        val main = start()
        // Drops the activities started so far, so the next one taken is the one the dialog starts.
        shadowOf(main).clearNextStartedActivities()
        (main.paper as View).findViewById<View>(R.id.cleff_item).performClick()
        idle()
        // The sound fonts button starts ModuleLoadingActivity for the "soundfonts" module, not the
        // picker itself.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sound_fonts).performClick()
        val loading = shadowOf(main).nextStartedActivity
        assertEquals(ModuleLoadingActivity::class.java.name, loading.component!!.className)
        assertEquals("soundfonts", loading.getStringExtra("module"))
        val loader = Robolectric.buildActivity(ModuleLoadingActivity::class.java, loading).setup().get()
        // Once set up, the loader starts an activity for a result, and that intent is used to
        // build the picker.
        val pick = shadowOf(loader).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(PickSoundFontActivity::class.java, pick).setup().get()
        idle()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.dialog_builder_listview)
        // first throws if no entry equals "Grand_Piano", so the import must have listed it.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Grand_Piano" }
        list.performItemClick(null, position, position.toLong())
        idle()
        // Picking the entry sets track 0 of the main screen's song to the imported copy.
        assertEquals(copy, main.paper.drawingData.getTrack(0).synth)
        assertTrue(picker.isFinishing)
    }
}
