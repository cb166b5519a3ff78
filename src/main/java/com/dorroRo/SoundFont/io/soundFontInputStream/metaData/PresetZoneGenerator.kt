/*
 * Holds one preset zone generator record: a numeric operator code and two byte values. The code is
 * turned into a named Operator for display. The operator property looks the code up by position in
 * Operator.values(), so toString prints an enum name rather than the raw number.
 */
package com.dorroRo.SoundFont.io.soundFontInputStream.metaData

class PresetZoneGenerator {

   var genraterOperator: Int = 0 // WORD  0-60 defined below
   var range_low: Byte = 0
   var range_high: Byte = 0


   // values outside 0..60 fall back to unused1
   val operator: Operator
      get() = if (genraterOperator > -1 && genraterOperator <= 60)
         /**
          * The lookup uses declaration position, not the constructor argument, so the entries must
          * stay in numeric order; code 17 gives pan, while -1 or 61 give unused1.
          */
         Operator.values()[genraterOperator];
      else
         Operator.unused1;


   override fun toString(): String {
      // The JSON-like text is built by concatenation; for example, code 17 with range bytes 0 and
      // 127 prints operator pan with those two values.
      return "{ \"genraterOperator\":\"" + operator.name.plus("\", \"range_low\":\"") +
              range_low  + "\", \"range_high\":\"" + range_high + "\"  }" ;
  }

   /** numeration for PrestZoneGeneratorOperator
   */
   enum class Operator(index:Int) {
      startAddrsOffset(0),
      endAddrsOffset(1),
      startloopAddrsOffset(2),
      endloopAddrsOffset(3),
      startAddrsCoarseOffset(4),
      modLfoToPitch(5),
      vibLfoToPitch(6),
      modEnvToPitch(7),
      initialFilterFc(8),
      initialFilterQ(9),
      modLfoToFilterFc(10),
      modEnvToFilterFc(11),
      endAddrsCoarseOffset(12),
      modLfoToVolume(13),
      unused1(14),
      chorusEffectsSend(15),
      reverbEffectsSend(16),
      pan(17),
      unused2(18),
      unused3(19),
      unused4(20),
      delayModLFO(21),
      freqModLFO(22),
      delayVibLFO(23),
      freqVibLFO(24),
      delayModEnv(25),
      attackModEnv(26),
      holdModEnv(27),
      decayModEnv(28),
      sustainModEnv(29),
      releaseModEnv(30),
      keynumToModEnvHold(31),
      keynumToModEnvDecay(32),
      delayVolEnv(33),
      attackVolEnv(34),
      holdVolEnv(35),
      decayVolEnv(36),
      sustainVolEnv(37),
      releaseVolEnv(38),
      keynumToVolEnvHold(39),
      keynumToVolEnvDecay(40),
      instrument(41),
      reserved1(42),
      keyRange(43),
      velRange(44),
      startloopAddrsCoarseOffset(45),
      keynum(46),
      velocity(47),
      initialAttenuation(48),
      reserved2(49),
      endloopAddrsCoarseOffset(50),
      coarseTune(51),
      fineTune(52),
      sampleID(53),
      sampleModes(54),
      reserved3(55),
      scaleTuning(56),
      exclusiveClass(57),
      overridingRootKey(58),
      unused5(59),
      endOper(60);
   }

}
