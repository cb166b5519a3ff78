package com.ralrovel.writers

import android.content.Context

import com.norraNo.beta.Save
import com.ralrovel.writers.musicxml.ImageBasedZipExporter
import com.talretec.R

import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import valvaBex.DrawingDataBox

/**
 * Writes the song as an EPUB 2 book: the mimetype entry first and stored, the container and style
 * sheet of the raw template, one picture per measure (all tracks stacked) under OEBPS/images, and
 * the package, table of contents and page that show them in order. It draws views, so it runs on
 * the main thread.
 */
class EpubWriter_v2(c: Context, box: DrawingDataBox, save: Save) : ImageBasedZipExporter(c, box, save) {
	val identifier = "urn:uuid:" + UUID.nameUUIDFromBytes(title.toByteArray())

	fun write(dir: File): File {
		val file = File(dir, "$title.epub")
		val stream = ZipOutputStream(FileOutputStream(file))
		mimetype(stream)
		copyZipFromTemplate(stream, R.raw.epub_template)
		val images = media(stream, "OEBPS/images/")
		stringtoFile(stream, page(images), "OEBPS/song.xhtml")
		stringtoFile(stream, contents(images), "OEBPS/content.opf")
		stringtoFile(stream, tableOfContents(), "OEBPS/toc.ncx")
		stream.close()
		return file
	}

	/**
	 * A reader finds the type in the first entry, which must not be compressed.
	 */
	fun mimetype(stream: ZipOutputStream) {
		val bytes = "application/epub+zip".toByteArray()
		val entry = ZipEntry("mimetype")
		entry.method = ZipEntry.STORED
		entry.size = bytes.size.toLong()
		entry.compressedSize = bytes.size.toLong()
		entry.crc = CRC32().apply { update(bytes) }.value
		stream.putNextEntry(entry)
		stream.write(bytes)
		stream.closeEntry()
	}

	fun contents(images: List<Image>): String {
		val sb = StringBuilder()
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		sb.append("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">")
		sb.append("<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">")
		sb.append("<dc:title>${DocxWriter_v2.escape(title)}</dc:title>")
		sb.append("<dc:language>en</dc:language>")
		sb.append("<dc:identifier id=\"BookId\">$identifier</dc:identifier>")
		sb.append("</metadata>")
		sb.append("<manifest>")
		sb.append("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>")
		sb.append("<item id=\"style\" href=\"style.css\" media-type=\"text/css\"/>")
		sb.append("<item id=\"song\" href=\"song.xhtml\" media-type=\"application/xhtml+xml\"/>")
		for ((index, image) in images.withIndex()) {
			sb.append("<item id=\"image$index\" href=\"images/${image.fileName}\" media-type=\"image/jpeg\"/>")
		}
		sb.append("</manifest>")
		sb.append("<spine toc=\"ncx\"><itemref idref=\"song\"/></spine>")
		sb.append("</package>")
		return sb.toString()
	}

	fun tableOfContents(): String {
		val t = DocxWriter_v2.escape(title)
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">" +
			"<head><meta name=\"dtb:uid\" content=\"$identifier\"/><meta name=\"dtb:depth\" content=\"1\"/>" +
			"<meta name=\"dtb:totalPageCount\" content=\"0\"/><meta name=\"dtb:maxPageNumber\" content=\"0\"/></head>" +
			"<docTitle><text>$t</text></docTitle>" +
			"<navMap><navPoint id=\"song\" playOrder=\"1\"><navLabel><text>$t</text></navLabel>" +
			"<content src=\"song.xhtml\"/></navPoint></navMap>" +
			"</ncx>"
	}

	fun page(images: List<Image>): String {
		val t = DocxWriter_v2.escape(title)
		val sb = StringBuilder()
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>$t</title>")
		sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head><body>")
		sb.append("<h1>$t</h1>")
		sb.append("<p>${DocxWriter_v2.escape(c.getString(R.string.tempo))}=$tempo</p>")
		for ((index, image) in images.withIndex()) {
			sb.append("<div class=\"measure\"><img src=\"images/${image.fileName}\" alt=\"measure ${index + 1}\" width=\"${image.width}\" height=\"${image.height}\"/></div>")
		}
		sb.append("</body></html>")
		return sb.toString()
	}
}
