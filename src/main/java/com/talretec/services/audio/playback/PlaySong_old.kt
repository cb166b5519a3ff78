/*
 * Adapts a MediaPlayer to MediaController's control interface and keeps the screen on while
 * playback runs. onPrepared starts playback, sets exists and adds the keep-screen-on flag.
 * Completion and pause both end in cutMusic, which resets the player, clears exists and the flag,
 * and shows an interstitial when the ad service is bound. The options menu is invalidated on each
 * change so it can be rebuilt for the new state. Construction binds to the interstitial service
 * straight away.
 */
package com.talretec.services.audio.playback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.MediaController

import androidx.appcompat.app.AppCompatActivity

import googleads.IntersticialService_Int

import jaldaTia.ModuleLoader

class PlaySong_old(val activity:AppCompatActivity): MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    var mp: MediaPlayer? = MediaPlayer()
    /**
     * True from onPrepared until the next cutMusic call.
     */
    var exists = false
    val intersticial = ModuleLoader.BaseServceConnection<IntersticialService_Int>()
    init{
       activity.bindService(Intent().setClassName("com.talretec","googleads.intersticial.IntersticialLoaderService"),intersticial,Context.BIND_AUTO_CREATE)
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    fun cutMusic(activity: Activity): Boolean {
        activity.invalidateOptionsMenu()
        // reset returns the player to its idle state, so it must be given a source and prepared
        // again before it can play.
        mp?.reset()
        activity.window.clearFlags(FLAG_KEEP_SCREEN_ON)
        // The safe call skips the ad when the service connection has not delivered a binding yet.
        intersticial.service.value?.showIntersticial(activity){}
        exists=false
        return false
    }

    override fun getCurrentPosition(): Int {
        return mp?.currentPosition ?: 0
    }

    override fun getDuration(): Int {
        return mp?.duration ?: 0
    }


    override fun canPause(): Boolean {
        return true
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun isPlaying(): Boolean {
        if(mp ==null){
            return false
        }
        return mp!!.isPlaying
    }

    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        cutMusic(activity)
    }




    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        activity.window.addFlags(FLAG_KEEP_SCREEN_ON)
        mediaPlayer!!.start()
        exists = true
        activity.invalidateOptionsMenu()
    }

    override fun pause() {
        if(mp ==null){
            return;
        }
        mp!!.pause()
        cutMusic(activity)
    }

    override fun seekTo(pos: Int) {
        mp?.seekTo(pos)
    }

    override fun start() {
        mp?.start()
    }


}
