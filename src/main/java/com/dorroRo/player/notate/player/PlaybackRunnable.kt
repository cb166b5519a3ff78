/*
 * Renders the tracks of a DrawingDataBox to PCM slices and streams them to an AudioPlayer2 on the
 * thread that runs it. run() picks a sound font for each track, makes one TrackCrawler per track,
 * then renders and writes one short slice at a time until every crawler has finished or stop()
 * clears running. running and out are shared with stop() and the completion listener, which may be
 * called from another thread. The completion listener calls stop() and then posts the player's own
 * listener to the UI thread.
 */
package com.dorroRo.player.notate.player

import Analytics.CrashReporter

import android.app.Activity
import android.app.ActivityManager
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.talretec.R
import com.dorroRo.SoundFont.SoundFontMidiTimbreSet
import com.dorroRo.player.Midi.midisequencer.OnCompletionListener
import com.dorroRo.player.Midi.midisequencer.outputStreams.AudioPlayer2
import com.dorroRo.player.notate.Player
import com.dorroRo.player.notate.player.playbackRunnable.TrackCrawler
import com.dorroRo.player.soundEvent.MidiTimbreSet

import java.io.File
import java.io.FileInputStream

import valvaBex.DrawingDataBox
import valvaBex.Track

class PlaybackRunnable(val context: AppCompatActivity, val ddb: DrawingDataBox, val player: Player) :
    Runnable {
    @Volatile @JvmField var running = false

    /**
     * Counts the slices written in this run and is reset to 0 by stop().
     */
    var position = 0f
    // Read on every run, so a tempo changed since the last play is heard.
    val tempo : Int get() = ddb.key.tempo
    val tracks: ArrayList<Track>
    /**
     * Created anew on each run() and read by stop(), so it is volatile like running.
     */
    @Volatile @JvmField var out: AudioPlayer2? = null
    /**
     * Cached across runs of this instance; instrumentSource records which file it was read from,
     * so the cache test at the top of run() can compare it.
     */
    var instrumento: MidiTimbreSet? = null
    var instrumentSource: File? = null

    init {
        tracks = ddb.tracks
    }

    override fun run() {
        try {
            running = true
            out = AudioPlayer2(context)
            // stop() here also resets running and position before the player's listener is told.
            out!!.ocl = object : OnCompletionListener {
                override fun onCompletion(studioPlayer: Player?) {
                    stop()

                    context.runOnUiThread {
                        val ocl = player.onCompletionListener
                        if (ocl != null)
                            ocl.onCompletion(player)
                    }
                }
            }

            // Reload the sound font only when none is cached or the first track's synth changed
            if (instrumento == null || instrumentSource == null || instrumentSource != tracks[0].synth) {
                if (tracks[0].synth != null && tracks[0].synth!!.exists()) {
                    val soundFontSource = tracks[0].synth
                    val activityManager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)
                    instrumento = SoundFontMidiTimbreSet.read(FileInputStream(soundFontSource), memoryInfo.lowMemory)
                    instrumentSource = tracks[0].synth
                }
                else {
                    val activityManager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)
                    // instrumentSource is cleared here, so the fallback piano is read again on
                    // every run and a later run with the first track's sound font reloads it.
                    instrumento = SoundFontMidiTimbreSet.read(context, R.raw.grand_piano, memoryInfo.lowMemory)
                    instrumentSource = null
                }
            }

            // Every timbre set must render at the output's sample rate, including ones loaded
            // below.
            instrumento!!.setFrameRate(out!!.sampleRate)

            // Frames per 1/96 of a beat
            val framesPerHit = 60f / (tempo * 32 * 3) * out!!.sampleRate
            val targetSize = framesPerHit.toInt()
            val data = ShortArray(targetSize)
            // A write pointer at the end of the buffer means the slice is fully written, so the
            // first pass renders a fresh one.
            var writePtr = data.size

            val trackCrawlers = ArrayList<TrackCrawler>()
            // Each track plays through its own sound font; tracks without one use the grand piano.
            val trackTimbres = HashMap<File?, MidiTimbreSet>()
            // Keyed by the file, or null when it is absent or missing, so the first track reuses
            // the cached set and tracks sharing a file share one set.
            trackTimbres[tracks[0].synth?.takeIf { it.exists() }] = instrumento!!
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            for (i in 0 until ddb.tracksSize()) {
                val synth = tracks[i].synth?.takeIf { it.exists() }
                // Each distinct file is read only once per run, and every newly read set gets the
                // output's frame rate.
                val timbres = trackTimbres.getOrPut(synth) {
                    (if (synth != null) SoundFontMidiTimbreSet.read(FileInputStream(synth), memoryInfo.lowMemory)
                    else SoundFontMidiTimbreSet.read(context, R.raw.grand_piano, memoryInfo.lowMemory))
                        .also { it.setFrameRate(out!!.sampleRate) }
                }
                trackCrawlers.add(TrackCrawler(ddb, i, timbres))
            }

            // Ends when stop() clears running or every track has finished.
            while (running && trackCrawlers.size > 0) {
                if (writePtr < targetSize) {
                    val write = (targetSize - writePtr)
                    out!!.write(data, write)
                    writePtr += write
                } else {
                    // Zeroed so each slice starts from silence before the crawlers fill it.
                    for (i in 0 until targetSize) {
                        data[i] = 0
                    }
                    var crawlerIndex = 0
                    while (crawlerIndex < trackCrawlers.size) {
                        val trackCrawler = trackCrawlers[crawlerIndex]
                        // A true return means the track has finished; stepping crawlerIndex back keeps the
                        // crawler that shifts into this slot from being skipped.
                        if (trackCrawler.fillBuffer(data)) {
                            trackCrawlers.removeAt(crawlerIndex)
                            crawlerIndex--
                        }
                        crawlerIndex++
                    }

                    out!!.write(data, targetSize)
                    position++;
                    writePtr = data.size
                }
            }

            // Only stop() clears running early: a stopped render is not played, and its completion
            // is reported once here.
            val stopped = !running
            running = false
            out!!.close(!stopped)
            // Fires the listener, which calls stop() and notifies the player on the UI thread.
            if (stopped) out!!.ocl!!.onCompletion(null)
        } catch (e: Exception) {
            // On failure the output is closed if it can be, any close error is ignored, and the
            // exception is reported.
            running = false
            try {
                out!!.close()
            } catch (ignored: Exception) {
            }

            CrashReporter.reporter?.sendDefaultErrorReport(e)
        }

    }

    /**
     * When the output is playing, isPlaying is cleared before the completion listener runs, so the
     * stop() it calls back into skips this branch and does not loop.
     */
    fun stop() {
        if (out != null) {
            Log.e("AudioPlayer2", "stop called")
            if (out!!.isPlaying) {
                out!!.isPlaying = false
                out!!.ocl!!.onCompletion(null)
            }
        }
        running = false
        position = 0f
    }


}
