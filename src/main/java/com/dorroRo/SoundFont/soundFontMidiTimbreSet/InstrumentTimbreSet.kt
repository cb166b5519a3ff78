/*
 * Holds one preset's name, header, timbre ranges and zone modulators and generators. It offers two
 * text dumps: logValues sends the fields line by line to the crash reporter, and toString builds a
 * JSON-like block.
 */
package com.dorroRo.SoundFont.soundFontMidiTimbreSet

import Analytics.CrashReporter

import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.PresetHeader
import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.PresetZoneGenerator
import com.dorroRo.SoundFont.io.soundFontInputStream.metaData.PresetZoneModulator

internal class InstrumentTimbreSet(
    @JvmField val instrumentName: String,
    val pre: PresetHeader,
    val timbres: List<TimbreRange>,
    val zoneModulators:List<PresetZoneModulator>,
    val zoneGenerators: List<PresetZoneGenerator>) {
    init {
        // At least one timbre range is required; an empty list fails construction. Empty modulator
        // or generator lists are accepted.
        if(timbres.isEmpty() ){
            throw Exception("size == 0")
        }
    }
    fun logValues(){
        // Each call is a safe call, so if no reporter is set, nothing is logged.
        CrashReporter.reporter?.log("Instrument timbreset")
        CrashReporter.reporter?.log("instrument:$instrumentName")
        CrashReporter.reporter?.log("timbres:$timbres")
        CrashReporter.reporter?.log("midi number:${pre.MIDI_number}")
        CrashReporter.reporter?.log("bank:${pre.bank}")
        CrashReporter.reporter?.log("library:${pre.library}")
        CrashReporter.reporter?.log("genre:${pre.genre}")
        CrashReporter.reporter?.log("morphology:${pre.morphology}")
        // Each modulator's toString throws for an out-of-range sourceOperator.
        CrashReporter.reporter?.log("zoneModulators:$zoneModulators")
        CrashReporter.reporter?.log("zoneGenerators:$zoneGenerators")
    }
    override fun toString(): String {
        // Every value, numbers included, is quoted. The raw string is not trimmed, so its line
        // breaks and indentation stay in the result.
        return """{
                "name":"${instrumentName}",
                "timbres":[${timbres.joinToString(", ")}],
                "midi_number":"${pre.MIDI_number}",
                "bank":"${pre.bank}",
                "library":"${pre.library}",
                "genre":"${pre.genre}",
                "morphology":"${pre.morphology}",
                "zoneModulators":[${zoneModulators.map { it.toString() }.joinToString(", ")}],
                "zoneGenerators":[${zoneGenerators.joinToString(", ")}]
         }"""
    }

}
