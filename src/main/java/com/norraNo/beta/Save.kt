/*
 * Saves and opens a notation document as a zip archive built from a scratch directory under the
 * app's files directory. Saving wipes that directory, then writes header.txt from the measure
 * metadata, metadata.xml with each track's synth and lyrics, and one track<i>.txt per track, and
 * zips them. Opening reverses the steps: it unzips into the same directory, applies the header,
 * loads metadata into placeholder tracks, parses each remaining file as a track, and only then
 * replaces the DrawingDataBox's tracks. Failures in either direction are reported through
 * CrashReporter and clear GartaBex.NotescriptCache instead of propagating. Both directions delete
 * and reuse root, so they must not overlap.
 */
package com.norraNo.beta

import Analytics.CrashReporter
import androidx.appcompat.app.AppCompatActivity
import gartaBex.GartaBex
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import valvaBex.DrawingDataBox
import valvaBex.Lyrics
import valvaBex.Track
import valvaBex.note.notesDrawer.PageHolderView
import xml.unoptimized.XmlObjectBuilder

/**
 * ddb supplies the context, the measure metadata and the track list that are written out and
 * replaced on open.
 */
class Save(@JvmField val ddb: DrawingDataBox) {
    /**
     * Null until setSongTitle runs; save() then chooses an untitled name, and the archive file is
     * always named after this title.
     */
    @JvmField
    var songTitle: String? = null

    /**
     * Scratch directory filesDir/workingDir; File(parent, child) joins the leading-slash child
     * under filesDir rather than treating it as absolute.
     */
    @JvmField
    val root: File

    init {
        val file = File(ddb.context.filesDir, "/workingDir")
        file.mkdirs()
        root = file
    }

    /**
     * Builds one <track> element per track with its index, synth path and joined lyrics;
     * readMetaDataFile reads the same layout back.
     */
    fun getMetadataXml(): String {
        val items = (0 until ddb.tracksSize()).map { index ->
            val lyrics = ddb.getTrack(index).lyrics
            val lyricsText: String
            if (lyrics != null && lyrics.size != 0) {
                val sb = StringBuilder()
                // Example: entries "hel", "lo " and "world" give "hel-lo world", because "hel" has
                // no space but "lo " does.
                for (i in 0 until lyrics.size) {
                    // a hyphen joins syllables unless the previous entry contains a space
                    if (i > 0 && !lyrics[i - 1].contains(" ")) {
                        sb.append("-")
                    }
                    sb.append(lyrics[i])
                }
                lyricsText = sb.toString()
            } else {
                lyricsText = ""
            }
            "\n                    <track index=\"" + index + "\" synth=\"" + escapeXml(ddb.getTrack(index).synth?.toString()) +
                "\" lyrics=\"" + escapeXml(lyricsText) + "\"/>\n                    "
        }
        // trimIndent strips the shared leading whitespace of the template, so the output starts at
        // <meta-data>.
        return ("\n            <meta-data>\n                <tracks>\n                " +
            items.joinToString(" ") +
            "\n                </tracks>\n            </meta-data>\n        ").trimIndent()
    }

    /**
     * "&" is replaced first; doing it later would escape the ampersands of the entities just
     * inserted.
     */
    private fun escapeXml(text: String?): String =
        (text ?: "null").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * Pads the list with default tracks up to index, each taking its list position as its index;
     * e.g. index 2 on an empty list adds tracks 0, 1 and 2.
     */
    fun getTrack(index: Int, tracks: ArrayList<Track>): Track {
        while (tracks.size <= index) {
            tracks.add(Track(0.toByte(), tracks.size, ddb))
        }
        return tracks[index]
    }

    fun openInternalFileType(file: File, paper: PageHolderView) {
        CrashReporter.reporter?.log("open unknown file type:" + file.name)
        // A file shorter than two bytes leaves zeros in the buffer, which match none of the
        // signatures below.
        val header = ByteArray(2)
        val stream = FileInputStream(file)
        stream.read(header)
        stream.close()
        // "PK": zip archive
        if (header[0] == 80.toByte() && header[1] == 75.toByte()) {
            openZip(file)
            return
        }
        // "RA"
        if (header[0] == 82.toByte() && header[1] == 65.toByte()) {
            // Returns without resetting the cursor, unlike the xml and unknown cases that fall
            // through below.
            CrashReporter.reporter?.sendDefaultErrorReport("corrupt file", "file:$file", "file type begins: RA")
            return
        }
        // "<?": xml
        if (header[0] == 60.toByte() && header[1] == 63.toByte()) {
            val e = UnsupportedOperationException("this function cannot open mxl/xml files")
            CrashReporter.reporter?.sendOpenFileErrorReport(file, e)
        }
        paper.drawingData.setCursorNotFound()
    }

    fun openZip(f: File) {
        CrashReporter.reporter?.log("open zip file type:" + f.name)
        if (!f.exists()) {
            return
        }
        try {
            // The title is set before anything can fail, so it stays even when opening fails.
            setSongTitle(f.nameWithoutExtension)
            // Wiping root first keeps track files from an earlier document from being parsed as
            // part of this one.
            root.deleteRecursively()
            unZipFolder(f)
            val header = File(root, "header.txt")
            if (header.exists()) {
                ddb.measureMetaData.open(header.readText())
                ddb.syncKey()
            }
            // The header and metadata are deleted so that every regular file left in root is
            // parsed as a track. Index i is the number in its name, track<i>.txt.
            header.delete()
            val tracks = ArrayList<Track>()
            val metadata = File(root, "metadata.xml")
            if (metadata.exists()) {
                readMetaDataFile(FileInputStream(metadata), tracks)
            }
            metadata.delete()
            // Subdirectories are skipped. A file not named track<number> makes toInt throw, which
            // lands in the catch below while ddb still holds its old tracks.
            root.listFiles()?.filter { it.isFile }?.forEach {
                val i = it.nameWithoutExtension.removePrefix("track").toInt()
                val track = Track.parse(it.readText(), i, ddb)
                // The placeholder at index i carries the metadata's lyrics and synth; the parsed
                // track takes them and then replaces it.
                track.lyrics = getTrack(i, tracks).lyrics
                track.synth = getTrack(i, tracks).synth
                tracks[i] = track
            }
            if (tracks.size == 0) {
                tracks.add(Track(0.toByte(), tracks.size, ddb))
            }
            // The DrawingDataBox is changed only after every file has parsed.
            ddb.tracks.clear()
            for (track in tracks) {
                ddb.addTrack(track)
            }
            ddb.setCursorNotFound()
        } catch (e: Exception) {
            GartaBex.NotescriptCache = ""
            GartaBex.implementation?.saveState(ddb.context)
            CrashReporter.reporter?.sendOpenFileErrorReport(f, e)
        }
        // Whatever happened above, the document is left with at least one track.
        if (ddb.tracksSize() == 0) {
            val e = Exception("failed to open notate file")
            CrashReporter.reporter?.sendOpenFileErrorReport(f, e)
            ddb.addTrack(0.toByte())
        }
    }

    fun readMetaDataFile(stream: InputStream, list: ArrayList<Track>) {
        // Each !! throws when meta-data, tracks or an index is absent; openZip catches that and
        // reports the file.
        val metaData = XmlObjectBuilder(stream).build().children.find { it.nodeName == "meta-data" }!!
        val tracksXml = metaData.children.find { it.nodeName == "tracks" }!!
        val trackNodes = tracksXml.children.filter { it.nodeName == "track" }
        for (trackXml in trackNodes) {
            val index = trackXml.attrs.getAttributeValue("index")!!.toInt()
            // each track is written with an index below the number of track entries
            if (index >= trackNodes.size) {
                continue
            }
            val track = getTrack(index, list)
            track.lyrics = Lyrics.parse(trackXml.attrs.getAttributeValue("lyrics") ?: "")
            // The synth is kept only when the stored path exists, so the text "null" written for a
            // missing synth normally leaves it unset.
            val synth = File(trackXml.attrs.getAttributeValue("synth") ?: "")
            if (synth.exists()) {
                track.synth = synth
            }
        }
    }

    /**
     * Untitled documents get the first free number; e.g. with untitled0.znotes and
     * untitled1.znotes present, the title becomes untitled2.
     */
    fun save(): File {
        val filesDir = ddb.context.filesDir
        if (songTitle == null) {
            val untitled = ddb.context.getString(android.R.string.untitled)
            var i = 0
            var file = File(filesDir, "${untitled}${i}.znotes")
            while (file.exists()) {
                i++
                file = File(filesDir, "${untitled}${i}.znotes")
            }
            setSongTitle(untitled + i)
        }
        val file = File(filesDir, "${songTitle}.znotes")
        save(file)
        return file
    }

    /**
     * After saving, the file path is recorded in GartaBex.NotescriptCache and the state persisted.
     */
    fun saveCache(): File {
        val file = save()
        GartaBex.NotescriptCache = file.toString()
        GartaBex.implementation?.saveState(ddb.context)
        return file
    }

    /**
     * The activity title and options menu are refreshed only when the context is an
     * AppCompatActivity.
     */
    fun setSongTitle(title: String?) {
        this.songTitle = title
        val context = ddb.context
        if (context is AppCompatActivity) {
            context.setTitle(title)
            context.invalidateOptionsMenu()
        }
    }

    @Throws(IOException::class)
    fun unZipFolder(file: File) {
        val zis = ZipInputStream(FileInputStream(file))
        while (true) {
            val entry = zis.nextEntry ?: return
            val target = File(root, entry.name)
            val canonicalPath = target.canonicalPath
            // reject entries that would be written outside the working directory
            if (!canonicalPath.startsWith(root.canonicalPath + File.separator)) {
                break
            }
            target.parentFile?.mkdirs()
            val out = FileOutputStream(target)
            zis.copyTo(out)
            out.close()
        }
        // Reached only through the break above; the exception goes to openZip's catch, and entries
        // extracted before the rejected one stay in root.
        throw SecurityException("https://support.google.com/faqs/answer/9294009")
    }

    @Throws(IOException::class)
    fun zipFolder(file: File, zos: ZipOutputStream, parentFolder: String) {
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                zipFolder(it, zos, parentFolder + "/" + file.name)
            }
        } else {
            // Reached for paths that are neither a directory nor a regular file.
            if (!file.isFile) {
                throw IOException("confusion:$file")
            }
            zos.putNextEntry(ZipEntry(parentFolder + "/" + file.name))
            val input = FileInputStream(file)
            input.copyTo(zos)
            input.close()
            zos.closeEntry()
        }
    }

    fun save(file: File) {
        CrashReporter.reporter?.log("save called:" + file.name)
        try {
            root.deleteRecursively()
            root.mkdirs()
            val header = FileOutputStream(File(root, "header.txt"))
            val measureMetaData = ddb.measureMetaData
            // A failed header write is reported, but saving goes on, so the archive can hold an
            // empty header.
            try {
                header.write(measureMetaData.save().toByteArray(StandardCharsets.UTF_8))
            } catch (e: IOException) {
                CrashReporter.reporter?.sendDefaultErrorReport(e)
            }
            header.close()
            File(root, "metadata.xml").writeText(getMetadataXml())
            for (i in 0 until ddb.tracksSize()) {
                val out = FileOutputStream(File(root, "track$i.txt"))
                out.write(ddb.saveTrack(i).toByteArray(StandardCharsets.UTF_8))
                out.close()
            }
            val zos = ZipOutputStream(FileOutputStream(file))
            // Level 1 trades compression ratio for speed.
            zos.setLevel(1)
            root.listFiles()?.forEach {
                zipFolder(it, zos, "")
            }
            zos.close()
        } catch (e: Exception) {
            GartaBex.NotescriptCache = ""
            GartaBex.implementation?.saveState(ddb.context)
            CrashReporter.reporter?.sendDefaultErrorReport(e, "file:$file")
        }
    }
}
