/*
 * Renders one preset-zone modulator record as a single-line, JSON-like string. The five fields are
 * plain mutable Ints filled in from outside. toString reads all of them, but it decodes only
 * sourceOperator, into a type name plus flag bits. The other four fields are printed as their
 * decimal values inside quotes.
 */
package com.dorroRo.SoundFont.io.soundFontInputStream.metaData

import kotlin.text.trimIndent

/**
 * The class does no validation, so any Int can be stored in any field. Only some sourceOperator
 * values can be printed, though.
 */
internal class PresetZoneModulator {
    /**
     * This is a packed value. Bits 10 and up pick a name from the table in toString, bits 9, 8 and
     * 7 are flags, and bits 0–6 are an index. The default 0 decodes as startAddrsOffset, with
     * every flag false and index 0.
     */
    var sourceOperator = 0
    /**
     * This field and the three after it are printed raw and are never decoded.
     */
    var destOperator = 0
    var modAmount = 0
    var amountSourceOperator = 0
    var amountTransformOperator = 0

    override fun toString(): String {
        // run makes sourceOperator the receiver, so shr and and act on it. For example, 0x0502
        // gives shr(10) = 1, which is endAddrsOffset; polarity is false (0x200 clear), direction
        // is true (0x100 set), CC is false (0x80 clear) and the index is 2. A value whose shr(10)
        // is above 0x3c, or is negative (shr keeps the sign), throws IndexOutOfBoundsException, so
        // toString itself fails for such records.
        return """{ "sourceOperator": "${sourceOperator.run {
                (StringBuilder("(Modulator){ATTRIBUTE_type:")
                    .append(when (shr(10)) {
                        0x0 -> "startAddrsOffset"
                        0x1 -> "endAddrsOffset"
                        0x2 -> "startloopAddrsOffset"
                        0x3 -> "endloopAddrsOffset"
                        0x4 -> "startAddrsCoarseOffset"
                        0x5 -> "modLfoToPitch"
                        0x6 -> "vibLfoToPitch"
                        0x7 -> "modEnvToPitch"
                        0x8 -> "initialFilterFc"
                        0x9 -> "initialFilterQ"
                        0xa -> "modLfoToFilterFc"
                        0xb -> "modEnvToFilterFc"
                        0xc -> "endAddrsCoarseOffset"
                        0xd -> "modLfoToVolume"
                        0xe -> "unused1"
                        0xf -> "chorusEffectsSend"
                        0x10 -> "reverbEffectsSend"
                        0x11 -> "pan"
                        0x12 -> "unused2"
                        0x13 -> "unused3"
                        0x14 -> "unused4"
                        0x15 -> "delayModLFO"
                        0x16 -> "freqModLFO"
                        0x17 -> "delayVibLFO"
                        0x18 -> "freqVibLFO"
                        0x19 -> "delayModEnv"
                        0x1a -> "attackModEnv"
                        0x1b -> "holdModEnv"
                        0x1c -> "decayModEnv"
                        0x1d -> "sustainModEnv"
                        0x1e -> "releaseModEnv"
                        0x1f -> "keynumToModEnvHold"
                        0x20 -> "keynumToModEnvDecay"
                        0x21 -> "delayVolEnv"
                        0x22 -> "attackVolEnv"
                        0x23 -> "holdVolEnv"
                        0x24 -> "decayVolEnv"
                        0x25 -> "sustainVolEnv"
                        0x26 -> "releaseVolEnv"
                        0x27 -> "keynumToVolEnvHold"
                        0x28 -> "keynumToVolEnvDecay"
                        0x29 -> "instrument"
                        0x2a -> "reserved1"
                        0x2b -> "keyRange"
                        0x2c -> "velRange"
                        0x2d -> "startloopAddrsCoarseOffset"
                        0x2e -> "keynum"
                        0x2f -> "velocity"
                        0x30 -> "initialAttenuation"
                        0x31 -> "reserved2"
                        0x32 -> "endloopAddrsCoarseOffset"
                        0x33 -> "coarseTune"
                        0x34 -> "fineTune"
                        0x35 -> "sampleID"
                        0x36 -> "sampleModes"
                        0x37 -> "reserved3"
                        0x38 -> "scaleTuning"
                        0x39 -> "exclusiveClass"
                        0x3a -> "overridingRootKey"
                        0x3b -> "unused5"
                        0x3c -> "endOper"
                        else -> throw IndexOutOfBoundsException("invalid ATTRIBUTE_type:${shr(10)}")
                    })
                    .append(",polarity:").append(and(0x200) != 0)
                    .append(",direction:").append(and(0x100) != 0)
                    .append(",CC:").append(and(0x80) != 0)
                    .append(",ATTRIBUTE_index:").append(and(0b00000_111_1111))
                    .append("}").toString())
            }}", "destOperator": "$destOperator", "modAmount": "$modAmount", "amountSourceOperator":"$amountSourceOperator", "amountTransformOperator":"$amountTransformOperator" }""".trimIndent()
    }
}
