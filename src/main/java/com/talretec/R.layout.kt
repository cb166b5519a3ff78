package com.talretec

import com.google.android.gms.internal.measurement.zzpj
import com.google.android.gms.measurement.internal.zzej
import com.google.android.gms.measurement.internal.zzem
import com.google.android.gms.measurement.internal.zzen

open class `R$layout` : zzej {

    override fun zza(): Any? {
        val flags: zzem = zzen.zza
        return zzpj.zza.zza().zze()
    }

    companion object {
        @JvmField
        val INSTANCE = `R$layout`()

        /**
         * Ensures that an object reference passed as a parameter to the calling method is not null.
         *
         * @param reference an object reference
         * @param errorMessage the exception message to use if the check fails
         * @return the non-null reference that was validated
         * @throws NullPointerException if {@code reference} is null
         */
        @JvmStatic
        fun <T : Any> checkNotNull(reference: T?, errorMessage: Any?): T {
            // The message is built only on failure. A null errorMessage becomes the text "null".
            if (reference == null) {
                val valueOf = errorMessage.toString()
                throw NullPointerException(valueOf)
            }
            return reference
        }

        @JvmStatic
        fun checkArgumentNonnegative(arg: Int): Int {
            // Zero passes. The argument is returned so the check can be used inline.
            if (arg < 0) {
                throw IllegalArgumentException()
            }
            return arg
        }

        @JvmStatic
        fun checkArgumentNonnegative(arg: Int, errorMessage: String?): Int {
            if (arg < 0) {
                throw IllegalArgumentException(errorMessage)
            }
            return arg
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                val valueOf = errorMessage.toString()
                throw IllegalArgumentException(valueOf)
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean, errorMessage: String?) {
            if (!expression) {
                throw IllegalStateException(errorMessage)
            }
        }

        // UTF-8: bytes 0x00..0x7F are single-byte characters
        @JvmStatic
        fun isAsciiByte(b: Byte): Boolean {
            return b >= 0
        }

        // UTF-8: false only for continuation bytes 0x80..0xBF
        @JvmStatic
        fun isNotContinuationByte(b: Byte): Boolean {
            // As signed bytes, 0x80..0xBF are -128..-65. The strict > drops 0xBF (-65), while 0xC0
            // (-64) passes.
            return b > -65
        }
    }
}
