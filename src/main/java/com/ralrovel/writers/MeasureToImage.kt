package com.ralrovel.writers

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.norraNo.beta.SheetMusicView
import com.norraNo.beta.measureListView.trackAdapter.SingleTrackSingleMeasureViewHolder
import com.norraNo.beta.sheetMusicView.gridLayoutAdapter.MeasuresManager

import java.io.File

/**
 * Lays out one measure of one track off screen so it can be drawn into an image. The song is
 * opened from songZip into a sheet view of its own; c must be the activity, because the measure's
 * view holder observes the cursor with it as lifecycle owner.
 */
class MeasureToImage(val c: Context, songZip: File) {
	val sheetMusicView: SheetMusicView = SheetMusicView(c, null).apply { save.openZip(songZip) }
	val mesManager: MeasuresManager
		get() = sheetMusicView.editor.measures
	val measureView = SingleTrackSingleMeasureViewHolder(sheetMusicView, sheetMusicView.editor)

	init {
		// The edit broadcasts sent while opening arrive later on the main thread, so the measures
		// are fitted to the opened tracks here.
		mesManager.adjustTracksSize()
		mesManager.updateValues()
	}

	/**
	 * Measures the holder's view at the size it asks for and lays it out at the origin.
	 */
	fun measureChildren() {
		val v = measureView.itemView
		val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		v.measure(unspecified, unspecified)
		v.layout(0, 0, v.measuredWidth, v.measuredHeight)
	}

	/**
	 * Marks v and every view inside it for drawing.
	 */
	fun invalidateChildren(v: View) {
		v.invalidate()
		if (v is ViewGroup) {
			for (i in 0 until v.childCount) invalidateChildren(v.getChildAt(i))
		}
	}
}
