/*
 * Tests the export module from the drawer's share item through ModuleLoadingActivity into the
 * ExportSong chooser. It covers each chooser row: the song file, MIDI, MusicXML, WAV, DOCX, EPUB,
 * ringtone, alarm and the link screen, plus the pick activity answering GET_CONTENT. chooser()
 * builds the song and returns the chooser. click() taps a row and returns what it started, and
 * run() drives that export screen until it finishes. share() checks the share intent and reads the
 * file back through the content resolver. upgradedUser runs before each test, so paid rows are
 * unlocked and cached state is reset.
 */
package com.ralrovel

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ListView
import androidx.core.content.FileProvider
import com.google.android.material.navigation.NavigationView
import com.talretec.R
import com.talretec.activities.ExportSong
import com.talretec.activities.main_activity
import gartaBex.GartaBex
import gartaBex.GartaBex_implementation
import jaldaTia.ModuleLoadingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.w3c.dom.Element
import valvaBex.DrawingDataBox
import valvaBex.note.DynamicNote
import valvaBex.note.GraceNote
import valvaBex.note.RegularNote
import valvaBex.note.RegularNote.Articulation
import valvaBex.note.RestNote
import valvaBex.note.TripletNote
import valvaBex.repeatsTimeTempoAndKeyChanges.MeasureMetas
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import javax.imageio.ImageIO
import javax.sound.midi.MidiSystem
import javax.sound.midi.ShortMessage
import javax.xml.parsers.DocumentBuilderFactory

/** The export jobs: the share item's chooser, each format, the tone rows, the gate and pick. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {
    /**
     * A getter, so each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun upgradedUser() {
        // Binds the implementation to this test's application before any screen is built.
        GartaBex.implementation = GartaBex_implementation(app)
        GartaBex.seenTutorial = true
        GartaBex.NotescriptCache = null
        // Unlocks the rows so they export; the locked test sets it back to false.
        GartaBex.upgraded = true
        // FileProvider keeps the folders it maps from its first use in the JVM; each test has new ones
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A plain note with the second constructor argument 0 and no articulation.
     */
    private fun note(length: Int, name: Int, octave: Int) = RegularNote(length, 0, name, octave, Articulation.none)

    /**
     * On the main screen: | C4 rest E4+G4 triplet(rest B3 B3) | 3/4, close repeat: D5 half, F#4 half tied over | and a
     * violin track | rest half, D4, rest |; the first measure opens a repeat (or the given song). Then the drawer's
     * share item, through ModuleLoadingActivity, opens the chooser.
     */
    private fun chooser(song: (DrawingDataBox) -> Unit = { ddb ->
        listOf(note(32, 1, 4), RestNote(32), note(32, 5, 4).apply { addChord(8, 4) }, TripletNote(3, 32), note(64, 3, 5), note(64, 7, 4))
            .forEachIndexed { i, n -> ddb.addNote(0, i, n) }
        ddb.addTrack(40.toByte())
        listOf(RestNote(64), note(32, 3, 4), RestNote(32)).forEachIndexed { i, n -> ddb.addNote(1, i, n) }
        ddb.measureMetaData.getMeta(0).repeats = 2
        ddb.measureMetaData.add(MeasureMetas("1,1,${3 shl 4 or 4},-1,0"))
    }): ExportSong {
        // setup() builds the score first; the song is then added to the editor's own data.
        val main = Robolectric.buildActivity(main_activity::class.java).setup().get()
        song(main.paper.drawingData)
        // The title contains an ampersand, so file names and XML text must carry it through.
        main.paper.save.setSongTitle("Tom & Jerry")
        idle()
        // Fires the drawer's share item as a tap on it would.
        main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.share, 0)
        val loading = shadowOf(main).nextStartedActivity
        assertEquals(ModuleLoadingActivity::class.java.name, loading.component!!.className)
        // The extra names the module that the loader brings up.
        assertEquals("ralroVel", loading.getStringExtra("module"))
        val loader = Robolectric.buildActivity(ModuleLoadingActivity::class.java, loading).setup().get()
        // The loader starts ExportSong for a result; that intent is used to build the chooser.
        val open = shadowOf(loader).nextStartedActivityForResult.intent
        assertEquals(ExportSong::class.java.name, open.component!!.className)
        // Clears anything the chooser started on creation, so the next started activity comes from
        // a row tap.
        return Robolectric.buildActivity(ExportSong::class.java, open).setup().get().also { shadowOf(it).clearNextStartedActivities() }
    }

    private fun click(chooser: ExportSong, row: Int): Intent? {
        val list = chooser.findViewById<ListView>(R.id.activity_export_song_list_view)
        // Taps the row with a freshly built view for it, as ListView does for a touch.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        idle()
        // Null when a row starts nothing, as with the alarm row while it waits for a permission.
        return shadowOf(chooser).nextStartedActivity
    }

    /** Runs the export screen a row opened until it finishes; returns what it started. */
    private fun run(screen: Intent): Intent {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(screen.component!!.className) as Class<Activity>
        val exporter = Robolectric.buildActivity(type, screen).setup().get()
        // Idles the main looper and sleeps 10 ms until the exporter finishes, so work posted back
        // to the main thread runs; the test fails after 60 seconds.
        val end = System.currentTimeMillis() + 60000
        while (!exporter.isFinishing) {
            assertTrue("waited for the export", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
        return shadowOf(exporter).nextStartedActivity
    }

    /** The row's file, read through the FileProvider Uri of the share intent, after checking that intent. */
    private fun share(chooser: ExportSong, row: Int, mime: String, name: String): ByteArray {
        val sent = run(click(chooser, row)!!)
        // The row must start a chooser that wraps a SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        val send = sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(mime, send.type)
        // Without the read grant, the receiving app could not open the content Uri.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.talretec.fileprovider", uri.authority)
        assertEquals(name, uri.lastPathSegment)
        // Reads the file through the content resolver, and so through the FileProvider mapping.
        return app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    private fun xml(bytes: ByteArray) = DocumentBuilderFactory.newInstance().apply {
        isNamespaceAware = true
        // Turns off fetching external DTDs, so documents that declare one still parse without the
        // network.
        setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    }.newDocumentBuilder().parse(ByteArrayInputStream(bytes)).documentElement

    /**
     * Matches elements by qualified tag name at any depth, in document order.
     */
    private fun Element.all(tag: String) = getElementsByTagName(tag).let { l -> (0 until l.length).map { l.item(it) as Element } }
    /**
     * The text of the first match, or null when there is none.
     */
    private fun Element.text(tag: String) = all(tag).firstOrNull()?.textContent

    private fun zip(bytes: ByteArray): LinkedHashMap<String, Pair<ZipEntry, ByteArray>> {
        val entries = LinkedHashMap<String, Pair<ZipEntry, ByteArray>>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { z ->
            while (true) { val e = z.nextEntry ?: break; entries[e.name] = e to z.readBytes() }
        }
        return entries
    }

    @Test
    fun theShareItemsChooserSharesTheSongFileAndAMidiFileAndOpensTheLinkScreen() {
        val chooser = chooser()
        // Row 0 must share exactly the bytes of the song file the editor saved to the cache.
        assertArrayEquals(File(GartaBex.NotescriptCache!!).readBytes(), share(chooser, 0, "*/*", "Tom & Jerry.znotes"))

        val midi = MidiSystem.getSequence(ByteArrayInputStream(share(chooser, 5, "audio/midi", "Tom & Jerry.mid")))
        // 192 ticks per quarter note.
        assertEquals(192, midi.resolution)
        // A NOTE_ON with velocity 0 is a note-off, so only velocities above 0 count as starts.
        val events = midi.tracks.map { t ->
            (0 until t.size()).map { t[it] }.mapNotNull { e ->
                (e.message as? ShortMessage)?.takeIf { it.command == ShortMessage.PROGRAM_CHANGE || it.command == ShortMessage.NOTE_ON && it.data2 > 0 }
                    ?.let { "${e.tick}:${it.channel}/${it.data1}" }
            }
        }
        // The first track holds none of these events; each instrument has its own track and
        // channel. At 192 per quarter, the E4+G4 chord starts at 384 after two quarters. The
        // triplet's 64-tick thirds fall at 576, 640 and 704, and the 3/4 measure starts at 768, so
        // F#4 follows the half note at 1152.
        assertEquals(listOf(listOf(),
            listOf("0:0/0", "0:0/60", "384:0/64", "384:0/67", "640:0/59", "704:0/59", "768:0/74", "1152:0/66"),
            listOf("0:1/40", "384:1/62")), events)

        // Row 9 opens the link screen instead of sharing a file.
        assertEquals(ShareSongLink::class.java.name, click(chooser, 9)!!.component!!.className)
    }

    @Test
    fun theMidiRowKeepsTimeAfterAGraceNoteBeforeA128thStaccatoAndCapsAnAccentAtFf() {
        // Each step is 6 ticks (192/32). The 1-step staccato and the 31-step rest make 32 steps,
        // so the accented note must start at 192 even though the grace note pushes the staccato to
        // tick 6.
        val chooser = chooser { ddb ->
            listOf(DynamicNote(112), GraceNote(3, 4, Articulation.none), RegularNote(1, 0, 5, 4, Articulation.stacatto), RestNote(31),
                RegularNote(32, 0, 8, 4, Articulation.accent)).forEachIndexed { i, n -> ddb.addNote(0, i, n) }
        }
        val midi = MidiSystem.getSequence(ByteArrayInputStream(share(chooser, 5, "audio/midi", "Tom & Jerry.mid")))
        val track = midi.tracks[1]
        // Velocity 112 comes from the dynamic; the accented note is capped at 127.
        assertEquals(listOf("0:62/112", "6:64/112", "192:67/127"), (0 until track.size()).mapNotNull { (track[it].message as? ShortMessage)
            ?.takeIf { m -> m.command == ShortMessage.NOTE_ON && m.data2 > 0 }?.let { m -> "${track[it].tick}:${m.data1}/${m.data2}" } })
    }

    @Test
    fun theMusicXmlRowSharesAScoreWithPartsMeasuresTiesTupletsAndRepeats() {
        val score = xml(share(chooser(), 6, "application/vnd.recordare.musicxml+xml", "Tom & Jerry.xml"))
        assertEquals("score-partwise", score.tagName)
        assertEquals(listOf("P1", "P2"), score.all("score-part").map { it.getAttribute("id") })
        val parts = score.all("part")
        assertEquals(listOf("P1", "P2"), parts.map { it.getAttribute("id") })
        // Summarises each note as an optional "+" for a chord member, pitch or "rest", duration,
        // type, and any tie or tuplet marks.
        fun notes(measure: Element) = measure.all("note").map { n ->
            listOfNotNull(if (n.all("chord").isEmpty()) null else "+",
                if (n.all("rest").isEmpty()) n.text("step") + (if (n.text("alter") == "1") "#" else "") + n.text("octave") else "rest",
                n.text("duration"), n.text("type"), n.all("tie").firstOrNull()?.getAttribute("type")?.let { "tie-$it" },
                n.all("tuplet").firstOrNull()?.getAttribute("type")?.let { "tuplet-$it" }).joinToString(" ")
        }
        val measures = parts[0].all("measure")
        assertEquals(listOf("1", "2", "3"), measures.map { it.getAttribute("number") })
        // With 96 divisions per quarter, each triplet member lasts 32, a third of a quarter.
        assertEquals(listOf("C4 96 quarter", "rest 96", "E4 96 quarter", "+ G4 96 quarter", "rest 32 tuplet-start",
            "B3 32 eighth", "B3 32 eighth tuplet-stop"), notes(measures[0]))
        // The 3/4 measure holds 288 divisions: the half (192) plus a quarter (96) of the F#4 half,
        // whose other quarter is tied into measure 3.
        assertEquals(listOf("D5 192 half", "F#4 96 quarter tie-start"), notes(measures[1]))
        assertEquals(listOf("F#4 96 quarter tie-stop"), notes(measures[2]))
        fun attributes(m: Element) = m.all("attributes").firstOrNull()?.let { a ->
            listOf("divisions", "fifths", "beats", "beat-type", "sign", "line").map { a.text(it) }
        }
        assertEquals(listOf("96", "0", "4", "4", "F", "4"), attributes(measures[0])) // a piano track starts in bass clef
        // Only the time changes at measure 2, so the key and clef entries are absent.
        assertEquals(listOf("96", null, "3", "4", null, null), attributes(measures[1]))
        assertNull(attributes(measures[2]))
        assertEquals(listOf("forward"), measures[0].all("repeat").map { it.getAttribute("direction") })
        assertEquals(listOf("backward"), measures[1].all("repeat").map { it.getAttribute("direction") })
        // The violin part has a single measure, which starts in treble clef.
        val violin = parts[1].all("measure").single()
        assertEquals(listOf("rest 192", "D4 96 quarter", "rest 96"), notes(violin))
        assertEquals(listOf("96", "0", "4", "4", "G", "2"), attributes(violin))
        assertEquals("Violin", score.all("score-part")[1].text("part-name"))
    }

    @Test
    fun theWavRowSharesMonoPcmWithNotesOnTimeAndTripletsPlayed() {
        // Row 4 shares the WAV file.
        val wav = share(chooser(), 4, "audio/wav", "Tom & Jerry.wav")
        // Reads a little-endian unsigned value of size bytes at offset at.
        fun int(at: Int, size: Int) = (0 until size).fold(0) { a, i -> a or ((wav[at + i].toInt() and 255) shl (8 * i)) }
        assertEquals("RIFF", String(wav, 0, 4))
        assertEquals(wav.size - 8, int(4, 4))
        assertEquals("WAVEfmt ", String(wav, 8, 8))
        // Checks the fmt chunk: size 16, PCM format 1, one channel, 44100 Hz, 88200 bytes per
        // second (44100 × 2), block align 2 and 16 bits per sample.
        assertEquals(listOf(16, 1, 1, 44100, 88200, 2, 16), listOf(int(16, 4), int(20, 2), int(22, 2), int(24, 4), int(28, 4), int(32, 2), int(34, 2)))
        assertEquals("data", String(wav, 36, 4))
        // at 120 bpm a step of 1/32 quarter is 689 frames; the song is 256 steps long, then a silent step in
        // which every track is found finished
        val step = 689
        // A quarter at 120 bpm is 22050 frames, and 22050/32 gives 689 frames per step. The 4/4
        // measure has 128 steps, the 3/4 measure 96, and the tied quarter 32, which makes 256
        // steps, plus one silent step, at 2 bytes a frame.
        assertEquals(257 * step * 2, int(40, 4))
        assertEquals(44 + 257 * step * 2, wav.size)
        // The loudest sample in the steps from..to; each frame's sample sits at 44 + 2 × frame,
        // and toShort restores its sign.
        fun sound(from: Int, to: Int) = (from * step until to * step).maxOf { Math.abs(int(44 + 2 * it, 2).toShort().toInt()) }
        assertTrue(sound(0, 1) > 0) // C4 from the first step
        assertEquals(0, sound(32, 64)) // the rest in both tracks, from its first step to its last
        assertTrue(sound(64, 65) > 0) // the chord and the violin's D4
        // The triplet's rest starts at step 96 and lasts 32/3 steps, so the note after it sounds
        // from step 107.
        assertEquals(0, sound(96, 106)) // the triplet's rest: a third of a quarter, 10 2/3 steps
        assertTrue(sound(107, 108) > 0)
        assertTrue(sound(118, 128) > 0) // the last triplet note
        assertTrue(sound(255, 256) > 0)
        assertEquals(0, sound(256, 257))
    }

    @Test
    fun theDocxAndEpubRowsShareZipsOfOnePictureAMeasure() {
        val chooser = chooser()
        // Row 7 shares the DOCX file.
        val docx = zip(share(chooser, 7, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Tom & Jerry.docx"))
        assertTrue(docx.keys.containsAll(listOf("[Content_Types].xml", "_rels/.rels", "word/document.xml", "word/styles.xml", "word/_rels/document.xml.rels")))
        // Maps each relationship id to its target path, so picture ids can be resolved to the
        // media entries under word/.
        val rels = xml(docx["word/_rels/document.xml.rels"]!!.second).all("Relationship").associate { it.getAttribute("Id") to it.getAttribute("Target") }
        val document = xml(docx["word/document.xml"]!!.second)
        assertEquals("Tom & Jerry", document.all("w:t").first().textContent)
        val pictures = document.getElementsByTagNameNS("http://schemas.openxmlformats.org/drawingml/2006/main", "blip")
            .let { l -> (0 until l.length).map { (l.item(it) as Element).getAttribute("r:embed") } }
        // the three measures and the open one the editor keeps after the last note
        assertEquals(4, pictures.size)
        for (id in pictures) {
            val image = ImageIO.read(ByteArrayInputStream(docx["word/" + rels[id]]!!.second))
            assertTrue(image.width > 0 && image.height > 0)
        }
        // There must be exactly one media file per picture.
        assertEquals(4, docx.keys.count { it.startsWith("word/media/") })

        // Row 8 shares the EPUB file.
        val epub = zip(share(chooser, 8, "application/epub+zip", "Tom & Jerry.epub"))
        val (mimetype, type) = epub.values.first()
        assertEquals("mimetype", mimetype.name)
        // EPUB requires the first entry to be the mimetype file, stored without compression.
        assertEquals(ZipEntry.STORED, mimetype.method)
        assertEquals("application/epub+zip", String(type))
        // container.xml names the package document; its items are resolved under OEBPS/ here.
        val opfPath = xml(epub["META-INF/container.xml"]!!.second).all("rootfile").single().getAttribute("full-path")
        val opf = xml(epub[opfPath]!!.second)
        assertEquals("Tom & Jerry", opf.text("dc:title"))
        val items = opf.all("item").associate { it.getAttribute("id") to "OEBPS/" + it.getAttribute("href") }
        assertTrue(epub.keys.containsAll(items.values))
        // The spine has a single page, and its images are the four measure pictures.
        val page = xml(epub[items[opf.all("itemref").single().getAttribute("idref")]]!!.second)
        val images = page.all("img").map { "OEBPS/" + it.getAttribute("src") }
        assertEquals(4, images.size)
        for (image in images) assertTrue(ImageIO.read(ByteArrayInputStream(epub[image]!!.second)).width > 0)
    }

    @Test
    fun aLockedAppOpensUpgradeFromAFormatRowAndAToneRowAndTheRingtoneRowSetsTheWavOnceAllowed() {
        val chooser = chooser()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Locked after the chooser is built, so the rows themselves must check the flag.
        GartaBex.upgraded = false
        fun opensUpgrade(started: Intent) {
            assertEquals(ModuleLoadingActivity::class.java.name, started.component!!.className)
            assertEquals("com.talretec.activities.Upgrade", started.getParcelableExtra<Intent>("intent")!!.component!!.className)
        }
        // The format row runs its export screen, which opens Upgrade through the loader with the
        // Upgrade intent nested inside.
        opensUpgrade(run(click(chooser, 0)!!))
        // The ringtone row opens the loader directly, without an export screen.
        opensUpgrade(click(chooser, 1)!!)
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))

        GartaBex.upgraded = true
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // While write-settings is refused, the ringtone row sends the user to the system settings
        // screen and sets nothing.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val settings = click(chooser, 1)!!
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Once the mode is allowed, the result from settings makes the row finish the job.
        shadowOf(chooser).receiveResult(settings, Activity.RESULT_OK, null)
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        // Exactly one MediaStore insert is made, for the song's WAV marked as a ringtone.
        val entry = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("Tom & Jerry.wav", entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertTrue(entry.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE))
        // The WAV is written to the public ringtones folder.
        val wav = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Tom & Jerry.wav")
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
    }

    @Test
    fun theAlarmRowAsksForStorageAndOnceGrantedSetsTheAlarm() {
        val chooser = chooser()
        // Write-settings is already allowed, so the row must stop only for storage.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        click(chooser, 3)
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(chooser).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The result is delivered with request code 1, as the chooser itself would receive it; the
        // alarm must then be set.
        chooser.onRequestPermissionsResult(1, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM))
        val entry = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("Tom & Jerry.wav", entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertTrue(entry.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM))
    }

    @Test
    fun pickReturnsTheChosenExportOfAChosenSong() {
        // The song must be saved first so that pick can list it.
        chooser() // saves the song
        val ask = Intent(Intent.ACTION_GET_CONTENT).setType("audio/midi").addCategory(Intent.CATEGORY_OPENABLE)
        // pick must be the single activity that answers a GET_CONTENT request for MIDI.
        assertEquals(pick::class.java.name, app.packageManager.queryIntentActivities(ask, 0).single().activityInfo.name)
        val screen = Robolectric.buildActivity(pick::class.java, ask).setup().get()
        val list = screen.findViewById<ListView>(com.talretec.ralroVel.R.id.empty_list_view)
        fun tap(label: String) {
            val row = (0 until list.adapter.count).first { list.adapter.getItem(it) == label }
            list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
            idle()
        }
        // Taps the song and then its MIDI row, which finishes the screen with a result.
        tap("Tom & Jerry")
        tap(app.getString(R.string.export_music_midi))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals("Tom & Jerry.mid", result.getStringExtra(Intent.EXTRA_SUBJECT))
        val midi = MidiSystem.getSequence(File(result.data!!.path!!))
        // Three tracks: the one without notes plus one track for each of the song's two
        // instruments.
        assertEquals(3, midi.tracks.size)
    }
}
