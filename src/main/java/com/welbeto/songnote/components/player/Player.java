package com.welbeto.songnote.components.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.audio.engine.AudioPlayer;
import app.audio.engine.PlaybackListener;
import app.audio.engine.PlaybackRunnable;
import app.ui.player.PlayerListener;
import app.ui.player.PlayerNextListener;
import app.ui.player.PlayerPlayPauseListener;
import app.ui.player.PlayerPreviousListener;

import com.welbeto.songnote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Compound view that drives an AudioPlayer and reports pause and seek events to an optional
 * PlayerListener.
 */
public class Player extends LinearLayout {
    public AudioPlayer audioPlayer;
    // Play/Pause button component
    public ImageButton previousButton, playButton, nextButton;
    // Controller current state
    public boolean playing = false;
    public PlayerListener stateListener;


    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sets the layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.player, this, true);

        // The player is created even in edit mode, but the buttons are only looked up outside it.
        this.audioPlayer = new AudioPlayer(null, new PlayerPlaybackListener());

        // isInEditMode -> Hack to prevent the component from crashing at the Layout Editor
        if (!isInEditMode()) {
            // The play button
            playButton = findViewById(R.id.playButton);
            previousButton = findViewById(R.id.previousButton);
            nextButton = findViewById(R.id.nextButton);

            playButton.setOnClickListener(new PlayerPlayPauseListener(this));
            previousButton.setOnClickListener(new PlayerPreviousListener(this));
            nextButton.setOnClickListener(new PlayerNextListener(this));
        }
    }

    /**
     * Pauses the playback and updates the UI
     */
    public void pause() {
        playing = false;
        playButton.setImageResource(R.drawable.ic_play);
        // The flag is set before stopPlayback so the playback loop can see that the pause was
        // requested.
        audioPlayer.resumed = true;
        audioPlayer.stopPlayback();

        // Notify the listener
        if (stateListener != null) {
            stateListener.onPause();
        }
    }

    /**
     * Starts the playback process and update the UI
     */
    public void play() {
        Log.d(AudioPlayer.TAG, "Checking if player can play");
        boolean canPlay = false;
        if (audioPlayer.file != null) {
            Log.d(AudioPlayer.TAG, "Source is not null");
            if (audioPlayer.file.length() != 0L) {
                Log.d(AudioPlayer.TAG, "File is not empty");
                // Needs some data left to be played
                if (audioPlayer.stream == null || audioPlayer.getFileLength() - audioPlayer.getPosition() >= 2) {
                    Log.d(AudioPlayer.TAG, "Player can play");
                    canPlay = true;
                }
            }
        }
        if (canPlay) {
            playing = true;
            playButton.setImageResource(R.drawable.ic_pause);
            Log.d(AudioPlayer.TAG, "Started playback");
            // A new thread is only started when none exists, so repeated play calls while running
            // do not start a second one.
            if (audioPlayer.playbackThread == null) {
                Log.d(AudioPlayer.TAG, "Started playback. Thread not null");
                if (audioPlayer.file != null) {
                    try {
                        if (audioPlayer.stream == null) {
                            // The stream stays open across pauses and is reused on resume, so
                            // playback continues from its current position.
                            audioPlayer.stream = new FileInputStream(audioPlayer.file);
                            Log.d(AudioPlayer.TAG, "Started playback. FileInputStream is set");
                        }
                        audioPlayer.playing = true;
                        (audioPlayer.playbackThread = new Thread(new PlaybackRunnable(audioPlayer))).start();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Nothing plays, so the button goes back to play.
                        playing = false;
                        playButton.setImageResource(R.drawable.ic_play);
                    }
                } else {
                    Log.d(AudioPlayer.TAG, "Audio source is null!!!");
                }
            }
        }
    }

    /**
     * Move to a specific position on the playback
     *
     * @param position
     * @param fromUser if this call comes from user interaction
     */
    public void seekTo(int position, boolean fromUser) {
        // Playback is paused before seeking, but it is not resumed afterwards.
        if (playing) {
            audioPlayer.resumed = true;
            audioPlayer.stopPlayback();
        }

        audioPlayer.seekTo(position);

        // Updates the view
        if (stateListener != null) {
            stateListener.onPositionChange(position, fromUser);
        }
    }

    /*
     * GETTERS
     */
    public int getAudioDuration() {
        return this.audioPlayer.getDurationMs();
    }

    public int getElapsedTime() {
        return this.audioPlayer.positionMs;
    }

    public int getMaxTrackPosition() {
        return this.audioPlayer.getFileLength();
    }

    public int getTrackPosition() {
        return this.audioPlayer.getPosition();
    }


    /*
     * SETTERS
     */
    public void setAudioSource(String audioPath) {
        // Prevent non-existing files
        File file = new File(audioPath);
        // A path to a missing file is silently ignored and the previous source is kept.
        if (file.exists()) {
            this.audioPlayer.setSource(file);
        }
    }

    public void setOnPlayerStateChangeListener(PlayerListener listener) {
        this.stateListener = listener;
    }

    /**
     * Unlike the String overload, this one does not check that the file exists.
     */
    public void setAudioSource(File audioFile) {
        this.audioPlayer.setSource(audioFile);
    }

    /**
     * Stops the playback, closes the audio stream and tells the listener.
     */
    public void stop() {
        playing = false;
        playButton.setImageResource(R.drawable.ic_play);
        audioPlayer.stopPlayback();
        // The playback stream is closed and cleared so a later source does not reuse a stale
        // handle.
        audioPlayer.closeStream();
        Log.d(AudioPlayer.TAG, "Stoped playback");
        // Listeners are told about the stop by hand because the player is halted directly here.
        if (stateListener != null) {
            stateListener.onStop();
        }
    }

    /**
     * Gives the playback thread's tasks the player they report to.
     */
    public class PlayerControls {
        public final Player player = Player.this;
    }

    public class PlayerPlaybackListener extends PlayerControls implements PlaybackListener {
    }
}
