/*
 * Holds two integer indices, both defaulting to zero, and prints them as a JSON-style object
 * string.
 */
package com.dorroRo.SoundFont.io.soundFontInputStream.metaData

class InstrumentGenModIndcies {

    var instGenNdx: Int = 0
    var instModNdx: Int = 0

    override fun toString(): String {
        return """{ "instGenndx": "$instGenNdx", "instModndx": "$instModNdx" }""".trimIndent()
    }
}
