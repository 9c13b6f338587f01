/*
 * Receives each buffer of recorded samples and is told when recording fails.
 */
package app.audio.engine;

public interface AudioDataListener {
  void onAudioData(short[] data);

  void onRecordingError();
}
