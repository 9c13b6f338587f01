package app.bravevel.support;

import com.welbeto.songnote.components.bravevel.AudioView;

import app.audio.engine.AudioRecorder;

public final class AudioPauseTask implements Runnable {
   public final AudioPlaybackController.ControllerBinding binding;
   public final AudioView audioView;

   @Override
   public final void run() {
      // Runs on the UI thread; posted by ControllerBinding.onPause.
      AudioPlaybackController.ControllerBinding binding = this.binding;
      AudioView audioView = this.audioView;
      // Leaves window-only drawing before redrawing, the reverse of the reset task.
      audioView.getAudioViewContent().setDrawOnAudioWindowOnly(false);
      audioView.updateContent(true);
      // The listener is optional, so a missing one is skipped.
      AudioRecorder.RecordingCallback playbackListener = binding.outer.playbackListener;
      if (playbackListener != null) {
         playbackListener.onPause();
      }

   }

   public AudioPauseTask(AudioPlaybackController.ControllerBinding binding, AudioView audioView) {
      this.binding = binding;
      this.audioView = audioView;
   }
}
