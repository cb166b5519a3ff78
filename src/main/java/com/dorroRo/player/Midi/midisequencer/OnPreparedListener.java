package com.dorroRo.player.Midi.midisequencer;

/**
 * Declares no methods, so an instance carries only its type.
 */
public interface OnPreparedListener {
}
