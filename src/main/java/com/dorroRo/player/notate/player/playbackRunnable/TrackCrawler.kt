package com.dorroRo.player.notate.player.playbackRunnable

import com.dorroRo.player.soundEvent.MidiTimbreSet

import valvaBex.DrawingDataBox
import valvaBex.note.DynamicNote
import valvaBex.note.Note
import valvaBex.note.OctavaNote
import valvaBex.note.RegularNote
import valvaBex.note.TripletNote

/**
 * Walks one track's notes in time for PlaybackRunnable. Each fillBuffer call is one block of 1/96
 * beat: a note length unit (1/32 beat) is 3 blocks and a triplet member 2 blocks per unit, so every
 * note starts on a block boundary.
 */
class TrackCrawler(val ddb: DrawingDataBox, val trackIndex: Int, val timbres: MidiTimbreSet) {
    /** one sounding key: start block, held blocks, volume 0..1 */
    class Voice(val key: Int, val start: Int, var length: Int, val volume: Float, val articulation: RegularNote.Articulation)

    /** blocks rendered so far */
    var position = 0
        private set
    /** index of the next note to start and the block it starts at */
    private var noteIndex = 0
    private var nextStart = 0
    /** dynamics mark in MIDI units; Midi.java starts at 100 too */
    private var volume = 100
    private var extraOctave = 0
    /** blocks a grace note took from the start of the next note */
    private var borrowed = 0
    private val voices = ArrayList<Voice>()
    /** voices of a note marked tie, carried on by the next note of the same key */
    private var tied = ArrayList<Voice>()

    /**
     * Mixes the next block of this track into data (data.size frames).
     * @return true when the track's notes are done and every voice has sounded out
     */
    fun fillBuffer(data: ShortArray): Boolean {
        val notes = ddb.tracks[trackIndex].notes
        while (noteIndex < notes.size && nextStart <= position) {
            startNote(notes[noteIndex])
            noteIndex++
        }
        val frames = data.size
        val iterator = voices.iterator()
        while (iterator.hasNext()) {
            val voice = iterator.next()
            if (voice.start > position) continue
            val startFrame = (position - voice.start).toFloat() * frames
            if (timbres.fillBuffer(voice.key, startFrame, voice.length * frames, data, voice.volume, voice.articulation))
                iterator.remove()
        }
        position++
        return noteIndex >= notes.size && position >= nextStart && voices.isEmpty()
    }

    private fun startNote(note: Note) {
        val start = nextStart
        when (note.type) {
            0 -> {
                val regularNote = note as RegularNote
                play(regularNote, start + borrowed, regularNote.length * 3 - borrowed)
                borrowed = 0
                nextStart += regularNote.length * 3
            }
            -1 -> {
                tied = ArrayList()
                borrowed = 0
                nextStart += note.length * 3
            }
            -2 -> volume = (note as DynamicNote).volume
            -5 -> extraOctave = if ((note as OctavaNote).up) 1 else -1
            -6 -> extraOctave = 0
            -7 -> {
                val triplet = note as TripletNote
                var at = start
                borrowed = 0
                for (member in triplet.notes) {
                    // a member sounds for two thirds of its written length
                    if (member is RegularNote) play(member, at, member.length * 2)
                    else tied = ArrayList()
                    at += member.length * 2
                }
                nextStart += triplet.length * 3
            }
            // a grace note sounds for one unit taken from the start of the next note
            -9 -> {
                play(note as RegularNote, start + borrowed, 3)
                borrowed += 3
            }
            else -> nextStart += note.length * 3
        }
    }

    private fun play(note: RegularNote, start: Int, length: Int) {
        val chord = note.chord
        // tracks and chord notes share the output, as in the WAV export
        val share = volume / 127f / ddb.tracksSize() / ((chord?.size ?: 0) + 1)
        val articulation = note.articulation ?: RegularNote.Articulation.none
        val started = ArrayList<Voice>()
        for (i in -1 until (chord?.size ?: 0)) {
            val name = if (i < 0) note.name else chord!![i][0]
            val octave = if (i < 0) note.octave else chord!![i][1]
            // as Midi.getMidiNoteNumber: name 1 at octave 4 is 60
            val key = (octave + extraOctave + 1) * 12 + name - 1
            val held = tied.firstOrNull { it.key == key }
            if (held != null) {
                held.length = start + length - held.start
                tied.remove(held)
                started.add(held)
            } else {
                val voice = Voice(key, start, length, share, articulation)
                voices.add(voice)
                started.add(voice)
            }
        }
        tied = if (articulation == RegularNote.Articulation.tie) started else ArrayList()
    }
}
