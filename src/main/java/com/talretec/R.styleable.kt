/*
 * Declares attribute index arrays for three custom views; a styled-attribute index is the
 * attribute's position in its array.
 */
package com.talretec

import com.google.android.gms.internal.measurement.zzpj
import com.google.android.gms.measurement.internal.zzej
import com.google.android.gms.measurement.internal.zzem
import com.google.android.gms.measurement.internal.zzen
import com.talretec.R

class `R$styleable` : zzej {

    override fun zza(): Any? {
        val flags: zzem = zzen.zza
        return zzpj.zza.zza().zzm()
    }

    companion object {
        @JvmField
        val INSTANCE = `R$styleable`()

        /**
         * orientation is index 0 and images is index 1.
         */
        @JvmField
        val HorizontalRadioView = intArrayOf(android.R.attr.orientation, R.attr.images)

        @JvmField
        val MeasureMetaViewBase = intArrayOf(android.R.attr.clickable, R.attr.alwaysVisible)

        @JvmField
        val RepeatMeasureView = intArrayOf(R.attr.openRepeat)
    }
}
