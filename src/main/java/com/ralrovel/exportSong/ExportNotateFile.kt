/*
 * Copies the song's own file, under its existing name, into the downloads directory for sharing.
 */
package com.ralrovel.exportSong

import android.os.Environment
import java.io.File

class ExportNotateFile : ExportSongBase() {
    override val mimeType: String = "*/*"
    override val isSendIntent: Boolean = true

    override suspend fun getFile(): File {
        val dst = File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), songFile.name)
        // Passing true overwrites an earlier copy with the same name instead of throwing.
        songFile.copyTo(dst, true)
        return dst
    }
}
