package com.dorroRo.SoundFont.io.soundFontInputStream.metaData

/**
 * Both values start from 0
 * for the first zone in the PZONE and PGEN sections.
 * The last zone is a terminal record with no corresponding
 * generators or modulators.
 */
class PresetZoneIndex {
   /**
    * Because of the terminal record, a zone's generator count is the next zone's generatorIndex
    * minus its own; for example, 5 and 9 give 4.
    */
   var generatorIndex: Int = 0
   var modulatorIndex: Int = 0

   override fun toString(): String {
      return """{ "generatorIndex": "$generatorIndex", "modulatorIndex": "$modulatorIndex" }"""
   }
}
