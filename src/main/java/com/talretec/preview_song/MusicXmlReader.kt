package com.talretec.preview_song

import valvaBex.TimeSignatures

import java.io.IOException
import java.io.InputStream

import valvaBex.DrawingDataBox
import valvaBex.RepeatsTimeTempoAndKeyChanges
import valvaBex.Track
import valvaBex.note.CleffNote
import valvaBex.note.DynamicNote
import valvaBex.note.Note
import valvaBex.note.OctavaNote
import valvaBex.note.RegularNote
import valvaBex.note.RestNote
import valvaBex.note.TextNote
import valvaBex.note.TripletNote
import xml.unoptimized.XmlObject
import xml.unoptimized.XmlObjectBuilder

/**
 * Reads a partwise MusicXML score, as MusicXML_v2 writes it, into ddb in place of its song: a track
 * for each part (instrument from the part's MIDI program, clef from its first measure), the key,
 * time and repeats of the first part's measures, and the notes, chords, rests, triplets, dynamics,
 * octave shifts and clef changes. A note split over a barline (tie start, then tie stop) becomes one
 * note again; a split rest stays two rests. Lengths count 32 to a quarter.
 */
class MusicXmlReader(private val ddb: DrawingDataBox) {
    private fun XmlObject.child(name: String) = children.find { it.nodeName == name }
    private fun XmlObject.all(name: String) = children.filter { it.nodeName == name }
    private fun XmlObject.text(name: String) = child(name)?.textChildren?.firstOrNull()

    /** Returns the work title (else the movement title). Throws on anything but a partwise score. */
    fun read(input: InputStream): String? {
        val score = XmlObjectBuilder(input).build().child("score-partwise")
            ?: throw IOException("not a partwise MusicXML score")
        val programs = score.child("part-list")?.all("score-part")?.associate {
            it.attrs.getAttributeValue("id") to it.child("midi-instrument")?.text("midi-program")?.toIntOrNull()
        } ?: emptyMap()
        val metas = RepeatsTimeTempoAndKeyChanges()
        val tracks = score.all("part").mapIndexed { p, part ->
            val instrument = ((programs[part.attrs.getAttributeValue("id")] ?: 1) - 1).coerceIn(0, 127)
            Track(instrument.toByte(), p, ddb).also { readPart(part, it, if (p == 0) metas else null) }
        }
        ddb.tracks.clear()
        tracks.forEach { ddb.addTrack(it) }
        if (tracks.isEmpty()) ddb.addTrack(0.toByte())
        ddb.measureMetaData = metas
        ddb.setCursorNotFound()
        return score.child("work")?.text("work-title") ?: score.text("movement-title")
    }

    /** Adds the part's notes to track; metas, when given, takes the measures' key, time and repeats. */
    private fun readPart(part: XmlObject, track: Track, metas: RepeatsTimeTempoAndKeyChanges?) {
        val notes = track.notes
        var divisions = 96
        var octavaUp = true
        var triplet: ArrayList<Note>? = null
        // the note the next <chord/> notes join, null after a tied-over half (its chord is there)
        var chordRoot: RegularNote? = null
        for ((m, measure) in part.all("measure").withIndex()) for (e in measure.children) when (e.nodeName) {
            "attributes" -> {
                e.text("divisions")?.toIntOrNull()?.let { divisions = it }
                val clef = e.child("clef")?.let { if (it.text("sign") == "G") 0 else 1 }
                // a measure's own attributes carry divisions; a clef alone is a clef change
                if (e.child("divisions") == null) clef?.let { notes.add(CleffNote(it)) }
                else if (m == 0 && clef != null) track.defaultCleff = clef
                if (metas != null) {
                    e.child("key")?.text("fifths")?.toIntOrNull()?.let { metas.setKeyChange(ddb.context, m, it + 6) }
                    e.child("time")?.let { t ->
                        val beats = t.text("beats")?.toIntOrNull()
                        val type = t.text("beat-type")?.toIntOrNull()
                        if (beats != null && type != null)
                            metas.setTimeChange(ddb.context, m, TimeSignatures.createTimeSignatureByte(beats, type).toInt())
                    }
                }
            }
            "barline" -> when (e.child("repeat")?.attrs?.getAttributeValue("direction")) {
                "forward" -> metas?.setOpenRepeat(ddb.context, m, true)
                "backward" -> metas?.setCloseRepeat(ddb.context, m, true)
            }
            "direction" -> e.child("direction-type")?.let { type ->
                val dynamics = type.child("dynamics")
                val volume = e.child("sound")?.attrs?.getAttributeValue("dynamics")?.toDoubleOrNull()
                val shift = type.child("octave-shift")?.attrs?.getAttributeValue("type")
                when {
                    dynamics != null && volume != null -> notes.add(DynamicNote(volume.toInt()))
                    dynamics?.child("sfp") != null -> notes.add(TextNote("sfp"))
                    shift == "stop" -> notes.add(OctavaNote(false, octavaUp))
                    shift != null -> { octavaUp = shift == "up"; notes.add(OctavaNote(true, octavaUp)) }
                }
            }
            "note" -> {
                val tuplet = e.child("time-modification") != null
                val duration = e.text("duration")?.toIntOrNull() ?: 0
                // a triplet member sounds for two thirds of its written length
                val length = if (tuplet) duration * 32 * 3 / (divisions * 2) else duration * 32 / divisions
                val pitch = e.child("pitch")
                // the constructor wraps a name outside 1..12 (B# is C an octave up)
                val regular = pitch?.let {
                    RegularNote(length, step(it.text("step")) + (it.text("alter")?.toDoubleOrNull()?.toInt() ?: 0),
                        it.text("octave")?.toIntOrNull() ?: 4)
                }
                if (e.child("chord") != null) {
                    if (regular != null) chordRoot?.addChord(regular.name, regular.octave)
                    continue
                }
                val last = (triplet ?: notes).lastOrNull()
                if (regular != null && last is RegularNote && e.all("tie").any { it.attrs.getAttributeValue("type") == "stop" }) {
                    last.length += length
                    chordRoot = null
                    continue
                }
                val note: Note = regular ?: RestNote(length)
                chordRoot = note as? RegularNote
                if (tuplet) {
                    val members = (triplet ?: ArrayList<Note>().also { triplet = it }).apply { add(note) }
                    val end = e.child("notations")?.child("tuplet")?.attrs?.getAttributeValue("type") == "stop"
                    if (end) {
                        notes.add(triplet(members))
                        triplet = null
                    }
                } else notes.add(note)
            }
        }
        triplet?.let { notes.add(triplet(it)) }
    }

    /** Name 1..12 (C..B) of a step letter; sharps are the step plus an alter of 1. */
    private fun step(letter: String?) = when (letter) {
        "C" -> 1; "D" -> 3; "E" -> 5; "F" -> 6; "G" -> 8; "A" -> 10; "B" -> 12
        else -> throw IOException("unknown step $letter")
    }

    /**
     * A triplet lasts two thirds of its members' lengths; its type is the pattern TripletNote makes
     * for that length with the same rests, notes and lengths, else 0.
     */
    private fun triplet(members: List<Note>): TripletNote {
        val length = members.sumOf { it.length } * 2 / 3
        val type = (0..11).firstOrNull { t ->
            val pattern = runCatching { TripletNote(t, length).notes }.getOrNull()
            pattern != null && pattern.size == members.size &&
                pattern.indices.all { pattern[it].javaClass == members[it].javaClass && pattern[it].length == members[it].length }
        } ?: 0
        return TripletNote(type, length, *members.toTypedArray())
    }
}
