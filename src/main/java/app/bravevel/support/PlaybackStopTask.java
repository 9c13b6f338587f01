package app.bravevel.support;

import app.audio.engine.AudioRecorder;

public final class PlaybackStopTask implements Runnable {
   public final AudioPlaybackController.ControllerBinding binding;

   @Override
   public final void run() {
      AudioPlaybackController.ControllerBinding binding = this.binding;
      // Applies the pause UI updates first, so stop listeners see the paused view.
      binding.onPause();
      AudioRecorder.RecordingCallback playbackListener = binding.outer.playbackListener;
      // The listener is optional, so a missing one is skipped.
      if (playbackListener != null) {
         playbackListener.onReset();
      }

   }

   public PlaybackStopTask(AudioPlaybackController.ControllerBinding binding) {
      this.binding = binding;
   }
}
