/*
 * Writes the song as MusicXML into the app's downloads directory. The file is named after the song
 * title with an .xml extension, and its content comes from the drawing data.
 */
package com.ralrovel.exportSong

import Analytics.CrashReporter
import android.os.Environment
import com.ralrovel.writers.MusicXML_v2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ExportMxlFile : ExportSongBase() {
    override val mimeType: String = "application/vnd.recordare.musicxml+xml"
    override val isSendIntent: Boolean = true

    override suspend fun getFile(): File {
        val xmlFile = File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), this.songTitle + ".xml")
        val xml_v = MusicXML_v2(this, this.songTitle, sheetMusic.drawingData)
        try {
            // An IOException is reported to the crash reporter, if one is set, and not rethrown.
            // The caller still receives the path, which may point to an empty or partial file.
            xml_v.write(FileOutputStream(xmlFile))
        } catch (e: IOException) {
            CrashReporter.reporter?.sendDefaultErrorReport(e.message.toString(), e.cause.toString())
        }
        return xmlFile
    }
}
