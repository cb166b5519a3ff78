/*
 * Exports the current sheet music as an EPUB. The writer is built from the drawing data and save,
 * and the result goes into the app's downloads directory.
 */
package com.ralrovel.exportSong

import android.os.Environment
import com.ralrovel.writers.EpubWriter_v2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ExportEpubFile : ExportSongBase() {
    override val mimeType: String = "application/epub+zip"
    override val isSendIntent: Boolean = true
    override suspend fun getFile(): File {
        val writer = EpubWriter_v2(this, sheetMusic.drawingData, sheetMusic.save)
        // getFile waits on the main-dispatcher write and returns its File. A null downloads
        // directory throws at !!.
        return GlobalScope.async(Dispatchers.Main) {
            writer.write(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!)
        }.await()
    }
}
