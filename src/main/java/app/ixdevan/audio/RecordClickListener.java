/*
 * Handles the record button: an active recording is stopped with (false, true), which never shows
 * the discard prompt.
 */
package app.ixdevan.audio;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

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
        } else if (ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is what onRequestPermissionsResult checks; recording starts there
            // only once every permission is granted.
            fragment.requestPermissions(new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        } else {
            fragment.startRecording();
        }
    }

}
