/*
 * Runs on the UI thread when recording starts: it switches the audio view to window-only drawing,
 * jumps to the end of the scroll and forwards onStart to recordingListener when one is set.
 */
package app.bravevel.support;

import com.welbeto.songnote.components.bravevel.AudioView;

import app.audio.engine.AudioRecorder;

public final class ResetScrollTask implements Runnable {
   public final AudioPlaybackController.ControllerBinding binding;
   public final AudioView audioView;

   @Override
   public final void run() {
      // Runs on the UI thread; posted by ControllerBinding.onStart.
      audioView.getAudioViewContent().setDrawOnAudioWindowOnly(true);
      // 1.0 is the far end of the 0 to 1 scroll fraction that seekTo and ScrollSyncListener also
      // use.
      audioView.setScrollPosition(1.0F);
      AudioRecorder.RecordingCallback recordingListener = binding.controller.recordingListener;
      if (recordingListener != null) {
         recordingListener.onStart();
      }

   }

   public ResetScrollTask(AudioPlaybackController.ControllerBinding binding, AudioView audioView) {
      this.binding = binding;
      this.audioView = audioView;
   }
}
