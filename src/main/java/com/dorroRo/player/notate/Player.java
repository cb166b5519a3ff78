package com.dorroRo.player.notate;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.dorroRo.player.Midi.midisequencer.OnCompletionListener;
import com.dorroRo.player.Midi.midisequencer.OnPreparedListener;
import com.dorroRo.player.Midi.midisequencer.outputStreams.AudioPlayer2;
import com.dorroRo.player.notate.player.PlaybackRunnable;

import valvaBex.DrawingDataBox;

public class Player {

    public final DrawingDataBox ddb;
    public final AppCompatActivity c;
    public PlaybackRunnable pbr;
    public OnCompletionListener onCompletionListener;
    public OnPreparedListener onPreparedListener;
    public Uri dataSource;

    /**
     *
     * @param drawingDataBox a record of the music for this to play
     * @param activity used to create the PlaybackRunnable
     */
    public Player(AppCompatActivity activity,
                  DrawingDataBox drawingDataBox){
        pbr = null;
        this.c = activity;
        this.ddb = drawingDataBox;
    }

    /**
     * Kept for the MediaPlayer-like call sequence; the song is rendered from ddb, not read from it.
     */
    public void setDataSource(Uri uri){
        dataSource = uri;
    }

    public boolean isPlaying(){
        if(pbr == null){
            return false;
        }
        AudioPlayer2 player = pbr.out;
        // && binds before ||, so this is true when the output is playing or the runnable is still
        // marked running.
        return player != null && player.isPlaying || pbr.running;
    }
    public void start(){
        // The runnable is created on the first start and reused by later starts.
        if(pbr == null){
            pbr = new PlaybackRunnable(c, ddb, this);
        }
        Thread thread = new Thread(pbr);
        // Set before the thread starts, so isPlaying already returns true when start returns.
        pbr.running = true;
        thread.start();
    }

    public void stop(){
        if(pbr != null){
            pbr.stop();
        }
    }
}
