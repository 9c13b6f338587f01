/*
 * Touch listener for an audio view: it consumes every touch while the view is unlocked and passes
 * the touch on to the view while it is locked.
 */
package app.ui.bravevel;

import android.view.MotionEvent;
import android.view.View;

import com.welbeto.songnote.components.bravevel.AudioView;

public final class AudioViewTouchListener implements View.OnTouchListener {

    public final AudioView audioView;

    public AudioViewTouchListener(AudioView audioView) {
        this.audioView = audioView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return !audioView.locked;
    }
}
