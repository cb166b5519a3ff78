package com.dorroRo.SoundFont.io.soundFontInputStream.metaData

/**
 * presetZones_index is the index to the
 * first zone linked to it, (0 through ...).
 */
class PresetHeader {
    var name: String? = null
    var MIDI_number = 0
    var bank = 0
    var presetZones_index = 0
    var library = 0
    var genre = 0
    var morphology = 0

    override fun toString(): String {
        // The joined string is a single line, so trimIndent only strips the leading space before
        // the opening brace.
        return """ { "name":"$name", "MIDI_number":"$MIDI_number",  "bank":"$bank", """
            .plus(""" "presetZones_index":"$presetZones_index",  "library":"$library",  "genre":"$genre",  "morphology":"$morphology" }""")
            .trimIndent()
    }
}
