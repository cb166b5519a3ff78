/*
 * Shows the sheet music as a horizontal RecyclerView whose adapter and data come from the Editor.
 * Tracks are laid out as grid spans. Every edit callback from the broadcast receiver calls
 * invalidate, which redraws and resets the span count to match the current number of tracks.
 */
package com.norraNo.beta

import Analytics.CrashReporter

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraNo.beta.sheetMusicView.GridLayoutAdapter

import gartaBex.GartaBex

import java.io.File

import valvaBex.DrawingDataBox
import valvaBex.MusicEditsBroadcastReciever
import valvaBex.note.notesDrawer.Editor
import valvaBex.note.notesDrawer.PageHolderView

/**
 * displays the sheet music on screen and manages it. It combines the measure list with Editor and Save.
 * It automatically redraws the measures when something is edited on them.
 */
class SheetMusicView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), PageHolderView {
    override val editor: Editor = Editor(context, this)
    /**
     * The Editor must be created first, because drawingData is read through mesAdapter, which
     * comes from editor.
     */
    override val save: Save = Save(drawingData)
    internal val gridlayoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
    val mesAdapter: GridLayoutAdapter
        get() = editor.mesAdapter
    override val drawingData: DrawingDataBox
        get() = mesAdapter.editor.data

    init {
        layoutManager = gridlayoutManager
        adapter = mesAdapter
        // Each edit callback, whether for tracks, notes or measures, only calls invalidate, so
        // that the span count stays in step with the tracks.
        object : MusicEditsBroadcastReciever(context) {
            override fun onTrackDeletedAction(track: Int, editID: Int) {
                invalidate()
            }

            override fun onTrackAddedAction(track: Int, editID: Int) {
                invalidate()
            }

            override fun onNoteAddedAction(track: Int, editID: Int) {
                invalidate()
            }

            override fun onNoteDeletedAction(track:Int, editID: Int) {
                invalidate()
            }

            override fun onMeasureEdited(measureIndex: Int) {
                invalidate()
            }

            override fun onNoteEditedAction(track: Int, editID: Int) {
                invalidate()
            }
        }
    }
    override fun invalidate(){
        super.invalidate()
        val tracksSize = drawingData.tracksSize()
        // The span count is at least 1, so with zero tracks it becomes 1. For example, 3 tracks
        // give 3 spans.
        gridlayoutManager.spanCount = if (tracksSize == 0) 1 else tracksSize
    }
    /**
     * The measure index is ignored and the whole view is redrawn.
     */
    override fun invalidate(measureIndex: Int) {
        invalidate()
    }

    override fun openCache() {
        // With no cache path set, nothing is opened. A path whose file doesn't exist is sent as an
        // error report instead.
        val customCache = GartaBex.NotescriptCache ?: return
        val cachefile = File(customCache)
        if (cachefile.exists()) save.openInternalFileType(cachefile, this) else CrashReporter.reporter
            ?.sendDefaultErrorReport("failed to open file", "file:$cachefile")
    }

    override fun setSongTitle(title: String) {
        save.setSongTitle(title)
    }
}
