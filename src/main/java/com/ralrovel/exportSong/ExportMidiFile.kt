/*
 * Exports the song as a MIDI file in the app's music directory. It passes the tempo, a resolution
 * and the sheet music to Midi, which writes to a file named after the song title.
 */
package com.ralrovel.exportSong

import android.os.Environment
import com.norraNo.exportables.writers.Midi
import java.io.File

class ExportMidiFile : ExportSongBase() {
    override val mimeType: String = "audio/midi"
    override val isSendIntent: Boolean = true
    override suspend fun getFile(): File {
        val beatsPerMinuteRaw = sheetMusic.drawingData.measureMetaData.getPreviousTempoChange(0)
        val resolution = 4
        val midi = File(this.getExternalFilesDir(Environment.DIRECTORY_MUSIC), this.songTitle + ".mid")
        // The Midi constructor writes the file as a side effect
        Midi(beatsPerMinuteRaw, resolution, midi, sheetMusic)
        // The File is returned without checking whether Midi actually wrote it.
        return midi
    }
}
