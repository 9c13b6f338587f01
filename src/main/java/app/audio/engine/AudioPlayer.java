package app.audio.engine;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Plays raw mono 16-bit 44100 Hz PCM; all positions are byte offsets in the file.
 */
public class AudioPlayer {
	public static final String TAG = "g";
	public Thread playbackThread;
	public FileInputStream stream;
	public int bufferSize;
	public boolean playing;
	public File file;
	public PlaybackListener listener;
	public boolean resumed;
	public int positionMs;

	public AudioPlayer(File source, PlaybackListener mListener) {
		playing = false;
		resumed = true;
		bufferSize = 0;
		positionMs = 0;
		setSource(source);
		listener = mListener;
		int i = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		bufferSize = i;

		int m;
		i = bufferSize;
		m = -1;
		// The two negative codes mean the size query failed; 88200 bytes is one second of audio.
		if((i == m) || (i == (m = -2))) {
			bufferSize = 88200;
		}
	}

	public int getDurationMs() {
		int fileLength = getFileLength();
		float duration = fileLength / 44100.0F;
		float bytesPerSample = 2.0F;
		// Bytes to ms; for example, 176400 bytes gives 2000 ms.
		duration = 1000.0F * (duration / bytesPerSample);
		String str = TAG;
		int value = (int) duration;
		Log.d(str, "Audio duration = " + value);
		return value;
	}

	public int getFileLength() {
		File inputFile = file;
		if(inputFile != null) {
			// One less than the file size; an empty file gives -1.
			int value = (int) inputFile.length() - 1;
			return value;
		}
		return 0;
	}

	public int getPosition() {
		FileInputStream mStream = stream;
		if(mStream != null) {
			FileInputStream mStream1 = stream;
			try {
				FileChannel fileChannel = mStream1.getChannel();
				long positionValue = fileChannel.position();
				// Casting to int caps usable files at 2 GB.
				return (int)positionValue;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public void setSource(File source) {
		String str = TAG;
		Log.d(str, "Set source = " + source);
		file = source;
		FileInputStream previousStream = stream;
		File fileSource = file;
		if(fileSource != null) {
			try {
				FileInputStream fileStream = new FileInputStream(fileSource);
				stream = fileStream;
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
		// Always seeks to zero, even when the file could not be opened.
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

			// Clamped after aligning; the length may be odd, so the clamped value can land
			// mid-sample.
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
		// The playback loop checks playing, so clearing it before join lets the thread exit.
		playing = false;
		try {
			thread.join();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		this.playbackThread = null;
	}
}
