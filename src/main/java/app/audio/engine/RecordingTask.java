package app.audio.engine;

import android.media.AudioRecord;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Captures mono 16-bit audio at 44100 Hz until session.running is cleared.
 */
public final class RecordingTask implements Runnable {
	public final RecordingSession session;

	public RecordingTask(RecordingSession param) {
		session = param;
	}

	@Override
	public final void run() {

		RecordingSession recordingSession = this.session;

		AudioRecord localAudioRecord = null;
		try {
			String str = RecordingSession.TAG;
			Log.v(str, "Start");
			// Raise thread priority so reads keep up and the device buffer does not overrun.
			android.os.Process.setThreadPriority(-16);
			int bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
			// The two negative codes mean the size query failed; 88200 bytes is one second of
			// 16-bit audio at 44100 Hz.
			if ((bufferSize == -1) || (bufferSize == -2)) {
				bufferSize = 88200;
			}
			// bufferSize is in bytes and each sample takes two, so this many shorts fill the
			// buffer once.
			int readSize = bufferSize / 2;
			short[] arrayOfShort = new short[readSize];
			localAudioRecord = new AudioRecord(0, 44100, 16, 2, bufferSize);
			// State 1 is the initialized state; without it, recording would fail, so the failure
			// goes to the catch below, which tells the listener, and the device is released.
			if (localAudioRecord.getState() != 1) {
				Log.e(str, "Audio Record can't initialize!");
				throw new IllegalStateException("Audio Record can't initialize!");
			}
			localAudioRecord.startRecording();
			Log.v(str, "Start recording");
			long samplesRead = 0L;
			while (recordingSession.running) {
				samplesRead += localAudioRecord.read(arrayOfShort, 0, readSize);
				// The same array is reused on every pass, so the listener must consume or copy it
				// before returning.
				recordingSession.listener.onAudioData(arrayOfShort);
			}
			Log.v(RecordingSession.TAG, String.format("Recording stopped. Samples read: %d", samplesRead));
		} catch (Throwable localThrowable) {
			FirebaseCrashlytics.getInstance().recordException(localThrowable);
			recordingSession.running = false;
			AudioDataListener listener = recordingSession.listener;
			if (listener != null) {
				listener.onRecordingError();
			}
		}
		// Reached on normal stop and after an error alike, so the device is always released when
		// it was created.
		if (localAudioRecord != null) {
			try {
				localAudioRecord.stop();
				localAudioRecord.release();
			} catch (Throwable localThrowable2) {
				localThrowable2.printStackTrace();
			}
		}
	}
}
