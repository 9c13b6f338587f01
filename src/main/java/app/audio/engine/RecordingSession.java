/*
 * State shared by the recorder and the recording thread: the sample listener, the running flag
 * that ends the read loop, and the thread.
 */
package app.audio.engine;

public class RecordingSession {
	public static final String TAG = "AUDIO_RECORDER";
	public AudioDataListener listener;
	public boolean running;
	public Thread thread;

	public RecordingSession(AudioDataListener listener) {
		this.listener = listener;
	}
}
