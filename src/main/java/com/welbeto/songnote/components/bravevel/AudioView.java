package com.welbeto.songnote.components.bravevel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.bravevel.support.ScrollUtils;

import com.welbeto.songnote.utils.ObservableHorizontalScrollView;

/**
 * Shows the waveform in a horizontal scroll view; the scroll position stands for the track
 * position. Touch scrolling is allowed while locked is set (it is cleared while recording).
 */
public class AudioView extends FrameLayout {
    public final AudioViewContent content;
    public boolean scrolling = false;
    public boolean paused = true;
    public boolean locked = true;
    public final ObservableHorizontalScrollView scrollView;
    public float scrollPosition = 0f;
    /**
     * When false, setScrollPosition only stores the fraction, and the view stays where it is.
     */
    public boolean mustScrollPosition = true;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ObservableHorizontalScrollView(context, null);
        scrollView.setHorizontalScrollBarEnabled(false);
        content = new AudioViewContent(context);
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ObservableHorizontalScrollView getScrollView() {
        return scrollView;
    }

    public AudioViewContent getAudioViewContent() {
        return content;
    }

    public void setMustScrollPosition(boolean mustScrollPosition) {
        this.mustScrollPosition = mustScrollPosition;
    }

    /**
     * Moves the view to a fraction of the track: 0 is its start, 1 its end.
     */
    public void setScrollPosition(float position) {
        scrollPosition = position;
        if (mustScrollPosition) {
            // Posted so the scroll is worked out after the pending layout has measured the new
            // content width.
            post(this::applyScrollPosition);
        }
    }

    /**
     * Redraws the waveform while samples come in; followEnd keeps the newest ones on screen unless
     * the user is scrolling.
     */
    public void update(boolean followEnd) {
        content.requestLayout();
        content.invalidate();
        if (followEnd && !scrolling) {
            // HorizontalScrollView clamps scrollTo, so the content's full width lands on the last
            // samples.
            post(() -> scrollView.scrollTo(content.getMeasuredWidth(), 0));
        }
    }

    public void updateContent(boolean keepPosition) {
        content.requestLayout();
        content.invalidate();
        if (keepPosition) {
            post(this::applyScrollPosition);
        }
    }

    private void applyScrollPosition() {
        // The context must be an Activity here, or the cast throws.
        int maxScroll = ScrollUtils.computeMaxScroll(scrollView, (Activity) getContext());
        // Example: fraction 0.25 with a maximum scroll of 2000 px scrolls to 500 px.
        scrollView.scrollTo(Math.round(scrollPosition * maxScroll), 0);
    }
}
