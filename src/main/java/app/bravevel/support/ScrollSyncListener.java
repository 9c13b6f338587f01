/*
 * Turns user scrolling of the audio view into a track position for the progress bar and a scroll
 * fraction for the audio view, the reverse of the controller's syncScroll.
 */
package app.bravevel.support;

import android.app.Activity;
import android.content.Context;

import com.welbeto.songnote.components.bravevel.AudioProgressBar;
import com.welbeto.songnote.components.bravevel.AudioView;
import com.welbeto.songnote.components.player.Player;
import com.welbeto.songnote.utils.ObservableHorizontalScrollView;

public final class ScrollSyncListener implements ObservableHorizontalScrollView.OnScrollChangedListener {
   public final AudioPlaybackController controller;
   public final Context context;
   public final AudioProgressBar progressBar;
   public final Player player;
   public final AudioView audioView;

   /**
    * Maps the horizontal scroll offset to a track position, then updates the progress bar and view.
    */
   public final void onScrollChanged(ObservableHorizontalScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      // Skipped while the controller is seeking, so scroll changes do not overwrite the seek
      // target.
      if (!this.controller.seeking) {
         float audioDuration = (float)this.player.getAudioDuration();
         int maxScroll = ScrollUtils.computeMaxScroll(scrollView, (Activity)this.context);
         // Scales the offset by the audio duration: scrollX 500 of a maxScroll of 2000 with a
         // duration of 60000 gives 15000. With maxScroll 0 and scrollX 0 the NaN result casts to
         // 0.
         int trackPosition = (int)((float)scrollView.getScrollX() / (float)maxScroll * audioDuration);
         // The view takes the position as a 0..1 fraction of the maximum track position.
         float scrollPosition = (float)trackPosition / this.player.getMaxTrackPosition();
         // With a maxTrackPosition of 60000, track position 15000 gives the view a fraction of
         // 0.25.
         this.progressBar.setProgress(trackPosition);
         this.audioView.setScrollPosition(scrollPosition);
      }

   }

   public ScrollSyncListener(AudioPlaybackController controller, Context context, AudioProgressBar progressBar, Player player, AudioView audioView) {
      this.controller = controller;
      this.context = context;
      this.progressBar = progressBar;
      this.player = player;
      this.audioView = audioView;
   }
}
