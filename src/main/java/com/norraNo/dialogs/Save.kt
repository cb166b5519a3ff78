/*
 * Asks whether to save the current song before the page is reset or another file is opened. The
 * positive button writes the song to a .znotes file in the app's files directory, naming an
 * untitled song after the first free untitled<n>, and then calls restart or open. The negative
 * button skips the save and takes the same path. open reads the file's first two bytes to pick the
 * zip loader, turn away xml, or fall back to openTracks for the older text format. paper must be
 * set before the dialog is shown, while openAfter may stay null.
 */
package com.norraNo.dialogs

import Analytics.CrashReporter
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.talretec.R
import gartaBex.GartaBex
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import valvaBex.RepeatsTimeTempoAndKeyChanges
import valvaBex.Track
import valvaBex.note.notesDrawer.PageHolderView

class Save : DialogFragment() {

    /**
     * The page whose drawing data and saver are read and replaced; every method here dereferences
     * it with !!, so a null value throws NullPointerException.
     */
    @JvmField
    var paper: PageHolderView? = null

    /**
     * Name of a file in filesDir to load after the choice; null means the page is reset to one
     * empty track and the activity is recreated.
     */
    @JvmField
    var openAfter: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        builder.setMessage(R.string.save_before_continue)
            .setPositiveButton(R.string.save_before_continue) { dialog, id ->
                val filesDir = paper!!.drawingData.context.filesDir
                var songTitle = paper!!.save.songTitle
                if (songTitle == null) {
                    val untitled = paper!!.drawingData.context.getString(android.R.string.untitled)
                    // i counts up from 0: with untitled0.znotes and untitled1.znotes present, the
                    // loop stops at i = 2 and the title becomes untitled2.
                    var i = 0
                    val extention = ".znotes"

                    // find the first free "untitled<n>" name
                    var testFile = File(filesDir, "$untitled$i$extention")
                    while (testFile.exists()) {
                        i++
                        testFile = File(filesDir, "$untitled$i$extention")
                    }

                    val title = "$untitled$i"
                    songTitle = title
                    // The chosen name goes onto the page, so the file written below and the song's
                    // title match.
                    paper!!.setSongTitle(title)
                }
                val file = File(filesDir, "$songTitle.znotes")
                paper!!.save.save(file)
                // With no next file, the tracks are cleared and one empty track is added before
                // restart, which clears and adds again.
                if (openAfter == null) {
                    paper!!.drawingData.clearTracks()
                    paper!!.drawingData.addTrack(0.toByte())
                    restart()
                } else {
                    open(openAfter!!)
                }
            }
            .setNegativeButton(R.string.delete) { dialog, id -> //delete the existing notes
                if (openAfter == null) {
                    // This choice drops the notes without writing anything to disk.
                    paper!!.drawingData.clearTracks()
                    restart()
                } else openAfter?.let { open(it) }
            }


        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * The dialog closes whenever the fragment pauses, so leaving the screen counts as neither
     * choice.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    fun open(nextFileToOpen: String) {
        val paper: PageHolderView = paper!!
        val filesDir = paper.drawingData.context.filesDir
        val file = File(filesDir, nextFileToOpen)
        // Only two bytes are needed to tell the formats apart; a file shorter than that leaves
        // zeros and falls through to the old-format branch.
        val bytes = ByteArray(2)
        try {
            val reader = FileInputStream(file)
            reader.read(bytes)
            reader.close()
        } catch (e: IOException) {
            CrashReporter.reporter
                ?.sendDefaultErrorReport(
                    e,
                    "failed to open file"
                )
            // On a read failure the page is left as it was.
            return
        }
            if (bytes[0] == 80.toByte() && bytes[1] == 0x4B.toByte()) {//if a zip ("PK")
                paper.save.openZip(file)
                // After the zip load, the cursor is reset and the page is redrawn and laid out
                // again.
                paper.drawingData.note_cursor.setCursorNotFound(0, 0, 0)
                paper.invalidate(0);
                paper.requestLayout();
            } else if (bytes[0] == 60.toByte() && bytes[1] == 63.toByte()) {//if a xml
                CrashReporter.reporter?.sendDefaultErrorReport(
                    "cant open xml files here",
                    "find who gave us this file"
                )
                // An xml file is reported and a toast is shown, but nothing is loaded.
                Toast.makeText(paper.drawingData.context, "opening xml file", Toast.LENGTH_LONG)
                    .show();
        } else {//else open Old Format
            val text = ByteArray(file.length().toInt())
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(file)
                // A return of -1 means the stream ended before any byte, and it is turned into an
                // IOException so it reaches the same report as parse errors.
                if (fis.read(text) == -1) {
                    throw IOException("EOF reached while trying to read the whole file")
                }
                val name = file.name
                // "song.notes" gives the title "song".
                val songName = name.replace(".notes", "")
                openTracks(songName, file)
            } catch (e: java.lang.Exception) {
                CrashReporter.reporter?.sendOpenFileErrorReport(file, e)
            } finally {
                if (fis != null) {
                    try {
                        fis.close()
                    } catch (e: IOException) {
                        CrashReporter.reporter?.sendDefaultErrorReport(e,
                            "failed to open file"
                        )
                    }
                }
                // Whatever happened above, the page is kept with at least one track so the editor
                // never shows an empty song.
                if (paper.drawingData.tracksSize() == 0) {
                    paper.drawingData.addTrack(0.toByte())
                }
            }

            if (paper.drawingData.tracksSize() == 0) {
                paper.drawingData.addTrack(0.toByte())
            }
            paper.drawingData.note_cursor.setCursorNotFound(0, 0, 0);

        }
    }

    fun openTracks(s: String, file: File) {
        // If reading fails, content stays null and the !! below throws, which is caught and
        // reported by open's catch.
        var content: String?
        try {
            val fis = FileInputStream(file)
            val data = ByteArray(file.length().toInt())
            fis.read(data); fis.close()
            content = data.toString(Charsets.UTF_8)
        } catch (e: Exception) {
            CrashReporter.reporter?.sendDefaultErrorReport(e)
            content = null;
        }
        //clear the song

        val paper = paper
        paper!!.drawingData.clearTracks()
        paper.drawingData.measureMetaData = RepeatsTimeTempoAndKeyChanges()
        // The text splits on "<": the first part is the header "pitch_tempo_title", so
        // "2_120_Song" gives key 2 and tempo 120, and each later part is one track.
        val lines = content!!.split("<").toTypedArray()
        val headerLine = lines[0]
        val h = headerLine.split("_").toTypedArray()
        val bpmtempo = h[1].toInt()
        val pitch = h[0].toInt()
        paper.drawingData.key.tempo = bpmtempo
        paper.drawingData.key.setKey(pitch)
        // The layout copies key and tempo from measure 0 of the metas (DrawingDataBox.syncKey).
        paper.drawingData.measureMetaData.getMeta(0).tempoChange = bpmtempo
        paper.drawingData.measureMetaData.getMeta(0).keySignature = pitch.toByte()
        val songTitleUnused = h[2]
        paper.save.songTitle = songTitleUnused //redundant ;)
        // Part i of the file becomes track i - 1, because part 0 is the header.
        for (i in 1 until lines.size) {
            val line = lines[i]
            val bars = line.split("/").toTypedArray()
            val head = bars[0]
            // The track head is "noteCount_cleff". A cleff of 1 maps to default cleff 0, and any
            // other value maps to 1. The old format stores no instrument, so the track gets 0.
            val head_a: Array<String> = head.split("_").toTypedArray()
            val numberOfNotes = head_a[0]
            val cleff = head_a[1].toByte()
            paper.drawingData.addTrack(0.toByte())
            // For example, a head of "12_1" gives default cleff 0, and "12_2" gives 1.
            paper.drawingData.setTrackDefaultCleff((i - 1),
                if (cleff == 1.toByte()) 0 else 1)
            //capture the note list, without the track head
            @Suppress("NAME_SHADOWING") val lines = ArrayList<String>()
            lines.addAll(bars.drop(1))
            // parse the track
            while (lines.size > 0) {
                paper.drawingData.getTrack(i - 1).notes
                    .add(Track.initializeFromString(lines))
            }
        }
        paper.drawingData.note_cursor.setCursorNotFound(0, 0, 0);
        // This overrides the title read from the header with the name taken from the file name,
        // and shows it as the screen's title, as openZip does.
        paper.setSongTitle(s)
        paper.requestLayout();
        // Both branches call invalidate(0); only the log line differs.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            // Main thread
            Log.w("invalidate",
                "called outside of main thread:" + Exception().stackTrace[0].toString()
            );
            paper.invalidate(0)
        } else {
            // Not on main thread
            Log.i("invalidate", "called by'open tracks', on page:" + "all")
            paper.invalidate(0)

        }

    }

    /**
     * Resets the page to one empty track, drops the cached notescript, recreates the activity so
     * the screen is rebuilt, and closes the dialog.
     */
    fun restart() {
        val paper = paper
        paper!!.drawingData.clearTracks()
        paper.drawingData.addTrack(0.toByte())
        // null, not "": the empty song is then autosaved as the next free untitled<n>.znotes.
        paper.save.songTitle = null
        GartaBex.NotescriptCache = null
        requireActivity().recreate()
        dismiss()
    }
}
