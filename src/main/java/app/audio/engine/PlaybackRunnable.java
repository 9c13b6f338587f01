package app.audio.engine;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welbeto.songnote.components.player.Player;

import app.ui.player.PlayerListener;
import app.ui.player.PlayerResumeTask;
import app.ui.player.PlayerStopTask;

import java.io.IOException;

/**
 * Streams the AudioPlayer's file to a new AudioTrack on the calling thread until the end is
 * reached or playing is cleared. It registers a PlaybackPositionListener for periodic and
 * end-of-file callbacks and positions the stream. It then copies the file in chunks, posting a
 * resume task to the UI thread after the first chunk and a stop task at the end. The stream,
 * resumed and playing fields it uses are shared with the player and its listener.
 */
public class PlaybackRunnable implements Runnable {
	public final AudioPlayer audioPlayer;

	public PlaybackRunnable(AudioPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	@Override
	public void run() {

		if(audioPlayer.stream != null) {

			AudioTrack track = new AudioTrack
					(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO
							, AudioFormat.ENCODING_PCM_16BIT, audioPlayer.bufferSize
							, AudioTrack.MODE_STREAM);

			track.setPlaybackPositionUpdateListener(new PlaybackPositionListener(audioPlayer));
			// 1470 frames is 1/30 s at 44100 Hz, so the position updates about 30 times a second.
			track.setPositionNotificationPeriod(1470);
			// The marker counts 16-bit frames from where this track starts, so the bytes left from
			// the start position are halved.
			track.setNotificationMarkerPosition((audioPlayer.getFileLength() - (audioPlayer.resumed ? audioPlayer.getPosition() : 0)) / 2);

			Log.d(AudioPlayer.TAG, "PLAYING. TRACK POSITION = " + audioPlayer.getPosition());

			// Without a resume the stream is rewound first; seekTo on the current position then
			// aligns it to an even byte and refreshes positionMs.
			if(!audioPlayer.resumed) {
				audioPlayer.seekTo(0L);
			}

			audioPlayer.seekTo(audioPlayer.getPosition());
			// Cleared so that the next play starts from 0 unless the player sets it again.
			audioPlayer.resumed = false;
			track.play();
			Log.v(AudioPlayer.TAG, "Audio streaming started");

			// Each chunk is twice the track's buffer size in bytes.
			int readSize = audioPlayer.bufferSize * 2;
			byte[] buffer = new byte[readSize];
			int length = audioPlayer.getFileLength();
			int bytesWritten = 0;
			boolean startNotified = false;
			while(audioPlayer.getPosition() < length && audioPlayer.playing) {
				int bytesToWrite = length - audioPlayer.getPosition();
				// With 1000 bytes left and readSize 4096, the else branch reads 1000 bytes into a
				// zeroed tail and writes only those 1000.
				if(bytesToWrite >= readSize) {
					try {
						audioPlayer.stream.read(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					bytesToWrite = readSize;
				} else {
					// Silence the part of the buffer past the end of the file
					for(int i = bytesToWrite; i < readSize; i++) {
						buffer[i] = 0;
					}
					try {
						audioPlayer.stream.read(buffer, 0, bytesToWrite);
					} catch(IOException e) {
						e.printStackTrace();
					}
				}

				bytesWritten += bytesToWrite;
				// In stream mode write blocks until the track accepts the data, which paces the
				// loop at playback speed.
				track.write(buffer, 0, bytesToWrite);
				// The resume task is posted only once, after the first chunk is queued to the
				// track.
				if(!startNotified) {
					PlaybackListener listener = audioPlayer.listener;
					if(listener != null) {
						Player.PlayerPlaybackListener playbackListener = (Player.PlayerPlaybackListener) listener;
						((Activity) playbackListener.player.getContext()).runOnUiThread(new PlayerResumeTask(playbackListener));
					}
					startNotified = true;
				}
			}

			// When playback ran to the end, release is left to onMarkerReached.
			if(!audioPlayer.playing) {
				track.release();
			}

			PlaybackListener listener = audioPlayer.listener;
			// A resumed flag set during playback skips this final position report.
			if(listener != null && !audioPlayer.resumed) {
				Player mainPlayer = ((Player.PlayerPlaybackListener) listener).player;
				PlayerListener playerListener = mainPlayer.stateListener;
				if(playerListener != null) {
					playerListener.onPositionChange(mainPlayer.audioPlayer.getPosition(), false);
				}
			}

			// The stop task is posted both when playback finished and when it was stopped.
			if(listener != null) {
				Player.PlayerPlaybackListener playbackListener = (Player.PlayerPlaybackListener) listener;
				((Activity) playbackListener.player.getContext()).runOnUiThread(new PlayerStopTask(playbackListener));
			}

			Log.v(AudioPlayer.TAG, "Audio streaming finished. Samples written: " + bytesWritten);

		}

	}
}
