package com.welbeto.songnote.components.bravevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The track's progress; the user may drag it to seek only while seekEnabled is set.
 */
public class AudioProgressBar extends AppCompatSeekBar {
    public boolean seekEnabled = true;

    public AudioProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While seeking is off, super is skipped and false is returned, so a drag neither moves
        // the bar nor seeks.
        return seekEnabled && super.onTouchEvent(event);
    }
}
