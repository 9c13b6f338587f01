/*
 * Runs on the UI thread after a recorder reset and goes through the binding's pause path first, so
 * recordingListener hears onPause before onReset.
 */
package app.bravevel.support;

import app.audio.engine.AudioRecorder;

public final class PlaybackStopTask implements Runnable {
   public final AudioPlaybackController.ControllerBinding binding;

   @Override
   public final void run() {
      binding.onPause();
      AudioRecorder.RecordingCallback recordingListener = binding.controller.recordingListener;
      if (recordingListener != null) {
         recordingListener.onReset();
      }

   }

   public PlaybackStopTask(AudioPlaybackController.ControllerBinding binding) {
      this.binding = binding;
   }
}
