package app.audio.engine;

import android.media.AudioTrack;
import android.util.Log;

import com.welbeto.songnote.components.player.Player;

import app.ui.player.PlayerListener;

/**
 * Reacts to AudioTrack callbacks while an AudioPlayer's file plays. When the end marker is
 * reached, it releases the track and pauses the player. On each periodic notification during play,
 * it converts the stream's byte position to positionMs and reports the byte position to the
 * player's state listener. The player's listener must be a Player.PlayerPlaybackListener.
 */
public class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
	public final AudioPlayer player;

	public PlaybackPositionListener(AudioPlayer audioPlayer) {
		player = audioPlayer;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		Log.v(AudioPlayer.TAG, "Audio file end reached");
		track.release();

		PlaybackListener listener = player.listener;
		if(listener != null) {
			((Player.PlayerPlaybackListener) listener).player.pause();
		}
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		PlaybackListener listener = player.listener;

		if(listener != null) {
			if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				int position = player.getPosition();
				// Uses the same conversion as seekTo: 88200 bytes give 1000 ms.
				player.positionMs = (int)(position / 44100.0F / 2.0F * 1000.0F);
				Log.d(AudioPlayer.TAG, "Elapsed time = " + player.positionMs);

				Player mainPlayer = ((Player.PlayerPlaybackListener) listener).player;
				PlayerListener playerListener = mainPlayer.stateListener;
				if(playerListener != null) {
					playerListener.onPositionChange(mainPlayer.audioPlayer.getPosition(), false);
				}
			}
		}

	}
}
