/*
 * Adapts a Player to Android's MediaController.MediaPlayerControl and handles its prepared and
 * completion callbacks. onPrepared starts playback, keeps the screen on and sets exists; cutMusic,
 * also called from onCompletion, stops playback, drops the screen flag and clears exists. Each
 * change of exists is followed by invalidateOptionsMenu so the activity rebuilds its menu. mp must
 * be assigned from outside before start or the position methods are called, or they throw.
 */
package com.talretec.services.audio.playback;

import Analytics.CrashReporter;
import Analytics.CrashReporterInt;

import android.media.AudioManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import com.dorroRo.player.Midi.midisequencer.OnCompletionListener;
import com.dorroRo.player.Midi.midisequencer.OnPreparedListener;
import com.dorroRo.player.notate.Player;

import java.util.Objects;

public class PlaySong_new implements MediaController.MediaPlayerControl, OnCompletionListener, OnPreparedListener {
	/**
	 * Null until a caller assigns it; pause and isPlaying tolerate null, start does not.
	 */
	public Player mp;
	public final AppCompatActivity activity;
	public boolean exists = false;

	public PlaySong_new(AppCompatActivity activity) {
		super();

		this.activity = activity;
		// Makes the hardware volume keys adjust the music stream for this activity.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public final boolean cutMusic() {
		if (mp != null)
			mp.stop();

		activity.getWindow()
		.clearFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		exists = false;
		activity.invalidateOptionsMenu();
		// Always returns false.
		return false;
	}

	public void start() {
		mp.start();
	}

	@Override
	public void pause() {
		if(this.mp == null)
			return;
		// Stopping is the only halt the player offers here, so pause stops.
		mp.stop();
	}

	@Override
	public int getDuration() {
		Objects.requireNonNull(mp);
		// Fixed duration 1 and position 0, since no real position is read from the player;
		// requireNonNull still throws when no player is set.
		return 1;
	}

	@Override
	public int getCurrentPosition() {
		Objects.requireNonNull(mp);
		return 0;
	}

	@Override
	public void seekTo(int i) {
		// seeking is not supported by the player
		Objects.requireNonNull(mp);
	}

	@Override
	public boolean isPlaying() {
		if(mp==null)
			return false;
		return mp.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	public void onCompletion(Player player) {
		cutMusic();
		exists = false;
	}

	@Override
	public int getAudioSessionId() {

		return 0;
	}

	@Override
	public void onPrepared(Player mediaPlayer) {

		Log.e("mediaplayer", "on prepaired");
		activity.getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try{
			mp.start();
			exists = true;
			activity.invalidateOptionsMenu();
		}catch(IllegalStateException e){
			// Skipped when no reporter is installed; the report notes whether the player was
			// playing when start failed.
			CrashReporterInt reporter = CrashReporter.reporter;
			if (reporter != null) {
				reporter.sendDefaultErrorReport(e, mp.isPlaying()+":is playing");
			}
		}
	}

}
