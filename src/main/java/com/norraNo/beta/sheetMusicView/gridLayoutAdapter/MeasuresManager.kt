/*
 * Keeps the list of MeasureData that splits every track's notes into measures and keeps a
 * RecyclerView adapter in step with it. The constructor registers a receiver for note, track and
 * measure edits, then seeds one measure and lays out the notes. Each edit reruns updateValues and
 * refreshes the adapter, and track and measure edits first resize every measure's track slots.
 * updateValues walks the measures in order, each updated from the one before, adding measures
 * until all notes are placed and then dropping the surplus.
 */
package com.norraNo.beta.sheetMusicView.gridLayoutAdapter

import Analytics.CrashReporter

import androidx.recyclerview.widget.RecyclerView

import valvaBex.DrawingDataBox
import valvaBex.MeasureData
import valvaBex.MusicEditsBroadcastReciever

class MeasuresManager(val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>,
                      val data: DrawingDataBox
) {
    
    val measures = ArrayList<MeasureData>() 
    
    fun adjustTracksSize(){
        measures.forEach {
            it.adjustTracksSize()
        }
    }

    operator fun get(index : Int) : MeasureData{
        return measures.get(index)
    }

    fun size(): Int {
        // A mismatch between the data's track count and the first measure's count (0 when the list
        // is empty) is only reported; the measure count is still returned.
        if(data.tracksSize() != measures.firstOrNull()?.trackCount ?: 0) {
            CrashReporter.reporter?.sendDefaultErrorReport("tracksSizeChanged",
                "measuresTracksCount:${measures.firstOrNull()?.trackCount ?: 0}",
                "actual tracksCount: ${data.tracksSize()}")
        }
        return measures.size
    }

    init {
        object : MusicEditsBroadcastReciever(data.context){
            override fun onNoteAddedAction(trackNumber: Int, noteNumber: Int) {
                updateValues()
                adapter.notifyDataSetChanged()
            }

            override fun onNoteDeletedAction(trackNumber: Int, noteNumber: Int) {
                updateValues()
                adapter.notifyDataSetChanged()
            }

            override fun onNoteEditedAction(trackNumber: Int, noteNumber: Int) {
                updateValues()
                adapter.notifyDataSetChanged()
            }

            override fun onTrackAddedAction(trackNumber: Int, position: Int) {
                adjustTracksSize()
                updateValues()
                adapter.notifyDataSetChanged()
            }

            override fun onTrackDeletedAction(trackNumber: Int, position: Int) {
                adjustTracksSize()
                updateValues()
                adapter.notifyDataSetChanged()
            }

            override fun onMeasureEdited(measureIndex: Int) {
                adjustTracksSize()
                updateValues()
                adapter.notifyDataSetChanged()
            }
        }
        // updateValues starts from measures[0], so at least one measure must exist before it is
        // called.
        measures.add(MeasureData(data)) //initial measure
        adjustTracksSize()
        updateValues()
    }

    fun updateValues(){
        val ddb = data
        ddb.syncKey()
        var currentMeasure = measures[0]
        var prevMeasure : MeasureData? = null

        var index = 0
        while(true){
            currentMeasure.updateValues(prevMeasure)
            // true once every track's notes have been placed up to this measure
            var isEmpty = true
            for (i in 0 until currentMeasure.trackCount){
                // A track is unfinished while this measure's endIndex for it is below that track's
                // note count.
                if(currentMeasure.tracks[i].endIndex < currentMeasure.ddb.tracks[i].notes.size){
                    isEmpty = false
                    break
                }
            }
            if(isEmpty) break

            index++
            if(measures.size <= index){
                // A measure is created only when the walk runs past the end of the list; it is
                // updated against the current measure here and again as currentMeasure on the next
                // pass.
                val nextMeasureData = MeasureData(ddb)
                if(nextMeasureData.trackCount != ddb.tracksSize()) {
                    throw UnsupportedOperationException("this should be set correctly by super constructor")
                }
                nextMeasureData.updateValues(currentMeasure)
                measures.add(nextMeasureData)
            }
            prevMeasure = currentMeasure
            currentMeasure = measures[index]
        }
        // drop measures left over past the last one that holds notes
        while(measures.size > index + 1){
            measures.removeAt(index + 1).let {
                for(i in 0 until data.tracks.size)
                // Each removed measure sends one removal per track at i + (index + 1) *
                // tracksSize, matching the adapter's track-fastest order; every removal happens at
                // the same index, so each pass sends the same positions.
                adapter.notifyItemRemoved(i + (index + 1) * data.tracksSize())
            }
        }
    }
}
