/*
 * Adapts the editor's measures to a RecyclerView grid with one cell per track per measure, ordered
 * measure by measure so that the track index changes fastest.
 */
package com.norraNo.beta.sheetMusicView

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norraNo.beta.measureListView.trackAdapter.SingleTrackSingleMeasureViewHolder

import valvaBex.note.notesDrawer.Editor

class GridLayoutAdapter(val editor: Editor) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val cursor = editor.data.note_cursor

    override fun getItemCount(): Int {
        return editor.data.tracksSize() * editor.measures.size()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = (holder as SingleTrackSingleMeasureViewHolder)
        // With 3 tracks, position 7 maps to track 7 % 3 = 1 of measure 7 / 3 = 2.
        val track = position % editor.data.tracksSize()
        val measureNumber = position / editor.data.tracksSize()
        val measureData = editor.measures.get(measureNumber)
        holder.setTrackAndMeasureIndex(track, measureNumber, measureData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every cell uses the same holder type, which gets its track and measure only when bound.
        return SingleTrackSingleMeasureViewHolder(parent, editor)
    }
}
