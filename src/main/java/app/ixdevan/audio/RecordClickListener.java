package app.ixdevan.audio;

import android.view.View;

/**
 * Toggles recording; needs both microphone and storage permission before starting.
 */
public final class RecordClickListener implements View.OnClickListener {

    public final AudioEditFragment fragment;

    public RecordClickListener(final AudioEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        final AudioEditFragment fragment = this.fragment;
        if (fragment.braveVel.isRecording()) {
            fragment.stopRecording(false, true);
        } else if (i.i.c.a.a(fragment.k(), "android.permission.RECORD_AUDIO") != 0 || i.i.c.a.a(fragment.k(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            fragment.Y(new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        } else {
            fragment.startRecording();
        }
    }

}
