/*
 * A HorizontalScrollView that uses each scroll to sync audio playback. The listener set through
 * setOnScrollChangedListener must be a ScrollSyncListener, because it is cast to that type, and
 * its fields supply the controller, progress bar, player and audio view. A scroll moves the
 * progress bar and, while the player is paused, seeks it to the matching position.
 */
package com.welbeto.songnote.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import app.bravevel.support.AudioPlaybackController;
import app.bravevel.support.ScrollSyncListener;
import app.bravevel.support.ScrollUtils;

import com.welbeto.songnote.components.bravevel.AudioView;
import com.welbeto.songnote.components.player.Player;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public OnScrollChangedListener scrollListener;


    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        OnScrollChangedListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            ScrollSyncListener syncListener = (ScrollSyncListener) scrollListener;
            AudioPlaybackController controller = syncListener.controller;
            Context context = syncListener.context;
            ProgressBar progressBar = syncListener.progressBar;
            Player player = syncListener.player;
            AudioView audioView = syncListener.audioView;
            // The scroll range is the largest possible scroll position and is the denominator in
            // both conversions below.
            int scrollRange = ScrollUtils.computeMaxScroll(this, (Activity) context);
            // Mirror the scroll position on the progress bar
            if (progressBar != null) {
                float max = progressBar.getMax();
                // For example, scrollX 250 with a range of 1000 and a bar maximum of 100 gives
                // progress 25.
                progressBar.setProgress((int) ((float) getScrollX() / scrollRange * max));
            }
            // Seek the player to the scrolled position unless this scroll is to be skipped
            if (!controller.seeking) {
                // The player is moved only while it is paused; during playback this scroll does
                // not seek it.
                if (!player.playing) {
                    float scrollX = audioView.getScrollView().getScrollX();
                    // Position is the track length times the scroll fraction; for example, 60000 ×
                    // 500 / 1000 gives 30000.
                    player.seekTo((int) ((float) player.getMaxTrackPosition() / scrollRange * scrollX), true);
                }
            } else {
                // A scroll made while seeking is true uses up the flag once and does not seek the
                // player.
                controller.seeking = false;
            }
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollChangedListener {
    }

}
