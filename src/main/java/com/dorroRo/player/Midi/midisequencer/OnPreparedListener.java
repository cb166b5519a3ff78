package com.dorroRo.player.Midi.midisequencer;

import com.dorroRo.player.notate.Player;

public interface OnPreparedListener {
    /**
     * Receives the Player that is ready to start.
     */
    void onPrepared(Player player);
}
