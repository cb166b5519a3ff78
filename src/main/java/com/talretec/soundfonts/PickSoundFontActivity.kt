package com.talretec.soundfonts

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.norraNo.dialogs.editInstrumentDialog.PickSoundFontDialog

/**
 * The screen of the "soundfonts" module: it shows PickSoundFontDialog, whose pick sets the synth
 * file of PickSoundFontDialog.track, and closes when the dialog goes.
 */
class PickSoundFontActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = PickSoundFontDialog()
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) finish()
        })
        dialog.show(supportFragmentManager, "pick_sound_font")
    }
}
