/*
 * Player events enter an anonymous listener that moves the audio view's scroll view, animating
 * toward the end on resume and snapping to the current track position on start, next, previous and
 * pause, then passes each event on to stateListener when one is set. Recorder events go through
 * ControllerBinding, which posts tasks to the UI thread that update the view and then call
 * recordingListener. User scrolling flows the other way through ScrollSyncListener, which does
 * nothing while seeking is true.
 */
package app.bravevel.support;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.welbeto.songnote.components.bravevel.AudioProgressBar;
import com.welbeto.songnote.components.bravevel.AudioView;
import com.welbeto.songnote.components.player.Player;
import com.welbeto.songnote.utils.ObservableHorizontalScrollView;

import app.audio.engine.AudioRecorder;
import app.ui.player.PlayerListener;

/**
 * Keeps the AudioView scroll position in sync with the Player and the AudioRecorder.
 *
 * <p>Player events are forwarded to {@link #stateListener}, recorder events
 * to {@link #recordingListener}.</p>
 */
public class AudioPlaybackController {

   /**
    * Must be an Activity: it is cast to one for runOnUiThread and for the display width in
    * ScrollUtils.computeMaxScroll.
    */
   public Context context;
   public Player player = null;
   public AudioView audioView = null;
   public AudioRecorder recorder = null;
   public PlayerListener stateListener;     // receives forwarded Player events
   public AudioRecorder.RecordingCallback recordingListener;    // receives forwarded recorder events
   /**
    * Raised by seekTo; while it is true, ScrollSyncListener ignores scroll changes and leaves the
    * progress bar and view position alone.
    */
   public boolean seeking = false;
   
   /**
    * Scroll animation started by onResume; onPause cancels it and clears the field.
    */
   public ObjectAnimator scrollAnimator;

   /**
    * Synchronize state of user interface with current playback state.
    *
    * @param context activity used to run recorder events on the UI thread
    */
   public AudioPlaybackController(
           Context context,
           Player player,
           AudioView audioView,
           AudioProgressBar progressBar,
           AudioRecorder recorder) {
      this.player = player;
      this.audioView = audioView;
      this.recorder = recorder;
      this.context = context;

      // Register to receive Player events
      player.setOnPlayerStateChangeListener(new PlayerListener() {

              public ObservableHorizontalScrollView scrollView;

              {
                  // Read once at construction; syncScroll uses this cached view, while onResume
                  // fetches the scroll view again.
                  scrollView = audioView.getScrollView();
              }

              @Override
              public void onStop() {
                  // Pausing first cancels the scroll animation and snaps to the track position, so
                  // stateListener receives onPause and then onStop.
                  this.onPause();
                  if (stateListener != null) {
                      stateListener.onStop();
                  }
              }

              @Override
              public void onResume() {
                  AudioPlaybackController controller = AudioPlaybackController.this;
                  controller.audioView.paused = false;

                  // animate the scroll to the end over the remaining playback time
                  int audioViewWidth = ScrollUtils.computeMaxScroll(controller.audioView.getScrollView(), (Activity) controller.context);
                  scrollAnimator = ObjectAnimator.ofInt(controller.audioView.getScrollView(), "scrollX", audioViewWidth);
                  scrollAnimator.setInterpolator(new LinearInterpolator());
                  // Linear run over the remaining time: with a 60000 ms duration and 15000 ms
                  // elapsed, the view reaches the end of its scroll range in 45000 ms.
                  scrollAnimator.setDuration(controller.player.getAudioDuration() - controller.player.getElapsedTime());
                  scrollAnimator.start();

                  if (stateListener != null) {
                     stateListener.onResume();
                  }
              }

              @Override
              public void onReset() {
                  if (stateListener != null) {
                     stateListener.onReset();
                  }
              }

              @Override
              public void onStart() {
                  syncScroll();
                  if (stateListener != null) {
                     stateListener.onStart();
                  }
              }

              public void syncScroll() {
                  int audioViewWidth = ScrollUtils.computeMaxScroll(scrollView, (Activity) context);

                  float trackPosition = (float) player.getTrackPosition();
                  float maxTrackPosition = (float) player.getMaxTrackPosition();

                  // Maps the track fraction onto the scroll range: position 250 of 1000 with a
                  // range of 2000 px gives x = 500.
                  int x = (int) ((trackPosition / maxTrackPosition) * audioViewWidth);
                  scrollView.smoothScrollTo(x, scrollView.getScrollY());
              }

              @Override
              public void onNext() {
                  syncScroll();
                  if (stateListener != null) {
                     stateListener.onNext();
                  }
              }

              @Override
              public void onPrevious() {
                  syncScroll();
                  if (stateListener != null) {
                      stateListener.onPrevious();
                  }
              }

              @Override
              public void onPositionChange(int position, boolean triggeredByUser) {
                  if (stateListener != null) {
                     stateListener.onPositionChange(position, triggeredByUser);
                  }
              }

              @Override
              public void onPause() {
                  // mark the view as paused unless a recording is running
                  if (recorder == null || !recorder.isRecording()) {
                      AudioPlaybackController.this.audioView.paused = true;
                  }
                  // Cancel before syncing, otherwise the animation would keep pushing scrollX
                  // toward the end after the snap.
                  if (scrollAnimator != null) {
                      scrollAnimator.cancel();
                      scrollAnimator = null;
                  }
                  syncScroll();
                  if (stateListener != null) {
                      stateListener.onPause();
                  }
              }
         });

        if (recorder != null) {

            // Forward recorder events on the UI thread
            recorder.callback = new ControllerBinding();
        }



      // Update the player when the user scrolls the audio view
        
        audioView.getScrollView().setOnScrollChangedListener(
        		new ScrollSyncListener(this, context, progressBar, player, audioView));

   } /* constructor AudioPlaybackController */

   
   /**
    * Raises seeking first, then seeks the player and sets the view fraction: startTime 3000 with a
    * maximum of 12000 gives 0.25.
    */
   public void seekTo(int startTime) {
      seeking = true;
      player.seekTo(startTime, false);
      audioView.setScrollPosition((float) startTime / (float) player.getMaxTrackPosition());
   }

   /**
    * Recorder callback that runs its work on the UI thread.
    */
   public class ControllerBinding implements AudioRecorder.RecordingCallback {
      /**
       * Gives the posted tasks access to the controller's recordingListener.
       */
      final AudioPlaybackController controller = AudioPlaybackController.this;

      /**
       * Posts PlaybackStopTask; because that task already runs on the UI thread, its call to
       * onPause runs AudioPauseTask at once, so recordingListener gets onPause before onReset.
       */
      @Override
      public void onReset() {
          ((Activity)context).runOnUiThread(new PlaybackStopTask(this));
      }

      @Override
      public void onPause() {
          ((Activity)context).runOnUiThread(new AudioPauseTask(this, audioView));
      }

      /**
       * Posts ResetScrollTask, which switches the view to window-only drawing and jumps to the end
       * of the scroll range.
       */
      @Override
      public void onStart() {
          ((Activity)context).runOnUiThread(new ResetScrollTask(this, audioView));
      }
   }

} /* class AudioPlaybackController */
