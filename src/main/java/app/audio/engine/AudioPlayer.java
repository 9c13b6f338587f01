/*
 * Tracks a raw 16-bit mono 44100 Hz audio file and an input stream on it. The stream's channel
 * position is the play position in bytes, and PlaybackRunnable reads from that stream. seekTo
 * moves the position and converts it to positionMs, and setSource swaps the file and stream and
 * then rewinds. stopPlayback clears playing and waits for the playback thread, whose loop checks
 * that flag.
 */
package app.audio.engine;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AudioPlayer {
	public static final String TAG = "AUDIO_PLAYER";
	public Thread playbackThread;
	public FileInputStream stream;
	public int bufferSize;
	public boolean playing;
	public File file;
	public PlaybackListener listener;
	/**
	 * True makes the next playback start at the stream's current position instead of 0;
	 * PlaybackRunnable clears it.
	 */
	public boolean resumed;
	public int positionMs;

	public AudioPlayer(File source, PlaybackListener listener) {
		playing = false;
		resumed = true;
		bufferSize = 0;
		positionMs = 0;
		setSource(source);
		this.listener = listener;
		bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// The two error codes mean the size query failed; 88200 bytes is one second of audio.
		if((bufferSize == AudioTrack.ERROR) || (bufferSize == AudioTrack.ERROR_BAD_VALUE)) {
			bufferSize = 88200;
		}
	}

	public int getDurationMs() {
		int fileLength = getFileLength();
		float duration = fileLength / 44100.0F;
		float bytesPerSample = 2.0F;
		// Bytes are divided by 44100 samples per second and by 2 bytes per sample: an 88201-byte
		// file gives length 88200 and 1000 ms.
		duration = 1000.0F * (duration / bytesPerSample);
		int value = (int) duration;
		Log.d(TAG, "Audio duration = " + value);
		return value;
	}

	public int getFileLength() {
		if(file != null) {
			// Reports one byte less than the file's size.
			return (int) file.length() - 1;
		}
		return 0;
	}

	public int getPosition() {
		if(stream != null) {
			try {
				return (int) stream.getChannel().position();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public void setSource(File source) {
		Log.d(TAG, "Set source = " + source);
		file = source;
		FileInputStream previousStream = stream;
		// A null or unopenable file leaves the previous stream in place, so the check below does
		// not close it.
		if(file != null) {
			try {
				stream = new FileInputStream(file);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The previous source's stream is closed once a new one has taken its place.
		if(previousStream != null && previousStream != stream) {
			try {
				previousStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		this.seekTo(0);
	}

	/**
	 * Closes the source stream, if one is open, and forgets it; a later play opens it again.
	 */
	public void closeStream() {
		if(stream != null) {
			try {
				stream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			stream = null;
		}
	}

	public void seekTo(long bytePosition) {
		FileInputStream stream = this.stream;

		if(stream != null) {
			// Keep the position aligned to a 16-bit sample
			if(bytePosition % 2L != 0) {
				bytePosition -= 1L;
			}

			// Clamping comes after the even alignment, so an odd file length can still give an odd
			// position.
			if(bytePosition > getFileLength()) {
				bytePosition = getFileLength();
			}

			try {
				stream.getChannel().position(bytePosition >= 0L ? bytePosition : 0L);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				FileChannel fileChannel = stream.getChannel();
				// Byte position 44100 gives 44100 / 44100 * 1000 / 2 = 500 ms.
				positionMs = (int) (fileChannel.position() / 44100.0F * 1000.0F / 2.0F);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}


	public final void stopPlayback() {
		Thread thread = this.playbackThread;
		if(thread == null) {
			return;
		}
		// A loop that checks playing, such as PlaybackRunnable's, ends on its next pass; join then
		// waits for its thread to finish.
		playing = false;
		try {
			thread.join();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		this.playbackThread = null;
	}
}
