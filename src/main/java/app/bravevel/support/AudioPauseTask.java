package app.bravevel.support;

import com.welbeto.songnote.components.bravevel.AudioView;

import app.audio.engine.AudioRecorder;

public final class AudioPauseTask implements Runnable {
   public final AudioPlaybackController.ControllerBinding binding;
   public final AudioView audioView;

   @Override
   public final void run() {
      // Runs on the UI thread; posted by ControllerBinding.onPause.
      // Leaves window-only drawing before redrawing, the reverse of the reset task.
      audioView.getAudioViewContent().setDrawOnAudioWindowOnly(false);
      audioView.updateContent(true);
      // The listener is optional, so a missing one is skipped.
      AudioRecorder.RecordingCallback recordingListener = binding.controller.recordingListener;
      if (recordingListener != null) {
         recordingListener.onPause();
      }

   }

   public AudioPauseTask(AudioPlaybackController.ControllerBinding binding, AudioView audioView) {
      this.binding = binding;
      this.audioView = audioView;
   }
}
