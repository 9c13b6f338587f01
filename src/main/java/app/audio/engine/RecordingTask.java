package app.audio.engine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Captures mono 16-bit audio at 44100 Hz until session.running is cleared.
 */
public final class RecordingTask implements Runnable {
	public final RecordingSession session;

	public RecordingTask(RecordingSession session) {
		this.session = session;
	}

	@Override
	public final void run() {

		AudioRecord audioRecord = null;
		try {
			Log.v(RecordingSession.TAG, "Start");
			// Raise thread priority so reads keep up and the device buffer does not overrun.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The two error codes mean the size query failed; 88200 bytes is one second of
			// 16-bit audio at 44100 Hz.
			if ((bufferSize == AudioRecord.ERROR) || (bufferSize == AudioRecord.ERROR_BAD_VALUE)) {
				bufferSize = 88200;
			}
			// bufferSize is in bytes and each sample takes two, so this many shorts fill the
			// buffer once.
			int readSize = bufferSize / 2;
			short[] buffer = new short[readSize];
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// Without the initialized state, recording would fail, so the failure goes to the catch
			// below, which tells the listener, and the device is released.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e(RecordingSession.TAG, "Audio Record can't initialize!");
				throw new IllegalStateException("Audio Record can't initialize!");
			}
			audioRecord.startRecording();
			Log.v(RecordingSession.TAG, "Start recording");
			long samplesRead = 0L;
			while (session.running) {
				samplesRead += audioRecord.read(buffer, 0, readSize);
				// The same array is reused on every pass, so the listener must consume or copy it
				// before returning.
				session.listener.onAudioData(buffer);
			}
			Log.v(RecordingSession.TAG, String.format("Recording stopped. Samples read: %d", samplesRead));
		} catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			session.running = false;
			AudioDataListener listener = session.listener;
			if (listener != null) {
				listener.onRecordingError();
			}
		}
		// Reached on normal stop and after an error alike, so the device is always released when
		// it was created.
		if (audioRecord != null) {
			try {
				audioRecord.stop();
				audioRecord.release();
			} catch (Throwable releaseError) {
				releaseError.printStackTrace();
			}
		}
	}
}
