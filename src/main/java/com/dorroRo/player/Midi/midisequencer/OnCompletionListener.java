/*
 * Callback interface whose single method receives the Player instance.
 */
package com.dorroRo.player.Midi.midisequencer;

import com.dorroRo.player.notate.Player;

public interface OnCompletionListener {
    void onCompletion(Player player);
}
