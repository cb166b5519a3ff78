/*
 * Exports the current sheet music as a Word document. The writer gets the drawing data and save
 * from sheetMusic and writes into the app's documents directory; getFile returns the file it
 * produces.
 */
package com.ralrovel.exportSong

import android.os.Environment
import com.ralrovel.writers.DocxWriter_v2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ExportDocxFile : ExportSongBase() {
    override val mimeType: String = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    override val isSendIntent: Boolean = true
    override suspend fun getFile(): File {
        val writer = DocxWriter_v2(this, sheetMusic.drawingData, sheetMusic.save)
        // The write runs on the main dispatcher, and getFile suspends on await until it finishes.
        // If the documents directory is unavailable, the !! throws.
        val task = GlobalScope.async(Dispatchers.Main) {
            writer.write(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!)
        }
        return task.await()
    }
}
