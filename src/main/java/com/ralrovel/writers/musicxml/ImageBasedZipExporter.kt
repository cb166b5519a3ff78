/*
 * Builds zip exports for a song: it copies a template zip from a raw resource, renders every
 * measure as a JPEG with all tracks stacked top to bottom, and writes text entries. The song is
 * reopened from its serialized save inside a lazily created SheetMusicView, and media renders from
 * that view's save. The caller owns the ZipOutputStream. Each method opens and closes its own
 * entries, so they can be called in any order on an open stream.
 */
package com.ralrovel.writers.musicxml

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.ralrovel.writers.MeasureToImage
import com.norraNo.beta.Save
import com.norraNo.beta.SheetMusicView
import valvaBex.DrawingDataBox
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

abstract class ImageBasedZipExporter(val c:Context, box: DrawingDataBox, val save: Save) {
	/**
	 * Throws if songTitle is null.
	 */
	val title:String = save.songTitle!!.replace("<","").replace(">","")
	val tempo:Int = box.key.tempo
	/**
	 * Created on first use; the view's own save is loaded from a fresh serialization of the
	 * exporter's save.
	 */
	val sheetMusicView:SheetMusicView by lazy{SheetMusicView(c, null).apply{
		this.save.openZip(this@ImageBasedZipExporter.save.save())
	}}
	/**
	 * Copies every entry of the raw zip resource under the same name, using copyTo to read until
	 * the end of each entry; other entry metadata is not copied.
	 */
	fun copyZipFromTemplate(stream:ZipOutputStream,id:Int){
		val templateZis = c.resources.openRawResource(id).let{
			ZipInputStream(it)
		}
		var entry = templateZis.nextEntry
		while(entry != null){
			stream.putNextEntry(ZipEntry(entry.name))
			templateZis.copyTo(stream)
			templateZis.closeEntry()
			stream.closeEntry()
			entry= templateZis.nextEntry
		}
	}
	data class Image(val width:Int,val height:Int,val fileName:String,val fileId:String ){
		/**
		 * Derives both names from the measure index: pos 3 gives "image03.jpg" and "rId9", and pos
		 * 12 gives "image012.jpg" because the 0 is literal.
		 */
		constructor(w:Int,h:Int,pos:Int):this(w,h,"image0$pos.jpg","rId${pos+6}")
	}
	fun media(stream:ZipOutputStream,prefix:String):ArrayList<Image>{
		val images = ArrayList<Image>()
		val maker = MeasureToImage(c,sheetMusicView.save.save())
		// Values are refreshed before size() so the measure count matches the reopened song.
		maker.mesManager.updateValues()
		val size = maker.mesManager.size()
		for(mesIndex in 0 until size) {
			maker.mesManager.updateValues()
			val mesData = maker.mesManager.get(mesIndex)
			var width = 0
			var height = 0
			// The first pass only measures, so the bitmap is as wide as the widest track and as
			// tall as the tracks stacked. With no tracks both stay 0 and createBitmap throws.
			for (trackIndex in 0 until maker.sheetMusicView.drawingData.tracksSize()) {
				maker.measureView.setTrackAndMeasureIndex(trackIndex,mesIndex,mesData)
				maker.measureChildren()
				if(width < maker.measureView.itemView.measuredWidth) width = maker.measureView.itemView.measuredWidth
				height += maker.measureView.itemView.measuredHeight
			}
			val bitmap = Bitmap.createBitmap(
				width,
				height,
				Bitmap.Config.ARGB_4444
			)
			val canvas = Canvas(bitmap)

			var y = 0
			// measureView is reused for every track, so each track is rebound and measured again
			// before drawing.
			for(trackIndex in 0 until maker.sheetMusicView.drawingData.tracksSize()){
				maker.measureView.setTrackAndMeasureIndex(trackIndex,mesIndex,mesData)
				maker.measureChildren()
				val v = maker.measureView.itemView
				maker.invalidateChildren(v)
				canvas.save()
				// The clip limits the white fill to this track's band, and the translate lets the
				// view draw from its own origin at height y.
				canvas.clipRect(0, y, maker.measureView.itemView.width, y+maker.measureView.itemView.height)
				canvas.drawColor(Color.WHITE)
				canvas.translate(0f, y.toFloat())
				maker.measureView.itemView.draw(canvas)
				canvas.restore()
				y += maker.measureView.itemView.height
			}
			val image = Image(bitmap.width,bitmap.height,mesIndex)
			val entry = ZipEntry(prefix+image.fileName)
			images.add(image)
			stream.putNextEntry(entry)
			// Quality 100 is the maximum JPEG quality, and the entry sits under prefix plus the
			// Image file name.
			bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
			stream.closeEntry()
		}

		// Holds one Image per measure, in measure order.
		return images
	}
	fun stringtoFile(zops:ZipOutputStream,content:String,fileName: String){
		zops.putNextEntry(ZipEntry(fileName))
		// Kotlin's toByteArray encodes as UTF-8.
		zops.write(content.toByteArray())
		zops.closeEntry()
	}
}
