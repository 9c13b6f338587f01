package app.audio.engine;

import android.media.AudioTrack;
import android.util.Log;

import com.welbeto.songnote.components.player.Player;

import app.ui.player.PlayerListener;

/**
 * Positions here are byte offsets; 44100 samples per second times 2 bytes gives 88200 bytes per
 * second.
 */
public class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
	public final AudioPlayer player;

	public PlaybackPositionListener(AudioPlayer audioPlayer) {
		player = audioPlayer;
	}

	@Override
	public void onMarkerReached(AudioTrack paramAudioTrack) {
		Log.v(AudioPlayer.TAG, "Audio file end reached");
		// The track is released here at end of file, before the UI pauses the player.
		paramAudioTrack.release();

		PlaybackListener mListener = player.listener;
		if(mListener != null) {
			// Any listener is assumed to be a Player.PlayerPlaybackListener.
			Player.PlayerPlaybackListener player = (Player.PlayerPlaybackListener) mListener;
			player.player.pause();
		}
	}

	@Override
	public void onPeriodicNotification(AudioTrack paramAudioTrack) {
		PlaybackListener listener = player.listener;

		if(listener != null) {
			if(paramAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				int position = player.getPosition();
				// Bytes to ms; for example, 88200 bytes gives 1000 ms.
				player.positionMs = (int)(position / 44100.0F / 2.0F * 1000.0F);
				String str = AudioPlayer.TAG;

				int value = player.positionMs;
				Log.d(str, "Elapsed time = " + value);

				Player mainPlayer = ((Player.PlayerPlaybackListener) player.listener).player;
				PlayerListener playerListener = mainPlayer.stateListener;
				if(playerListener != null) {
					playerListener.onPositionChange(mainPlayer.audioPlayer.getPosition(), false);
				}
			}
		}

	}
}
