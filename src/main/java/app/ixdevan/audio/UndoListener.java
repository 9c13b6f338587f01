/*
 * Positive button of the discard prompt: drops the last take from the recorder and its entry from
 * contentSizes, then redraws the widget.
 */
package app.ixdevan.audio;

import android.content.DialogInterface;

import app.audio.engine.AudioRecorder;
import com.welbeto.songnote.components.bravevel.BraveVel;

import java.util.ArrayList;

public final class UndoListener implements DialogInterface.OnClickListener {

    public final AudioEditFragment fragment;

    public UndoListener(final AudioEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final BraveVel braveVel = this.fragment.braveVel;
        final AudioRecorder audioRecorder = braveVel.recorder;
        // A single offset means only one segment exists, so the file is cropped to zero length.
        // Otherwise it discards from the second-to-last offset, e.g. three offsets give
        // discardFrom(1).
        if (audioRecorder.pauseOffsets.size() == 1) {
            audioRecorder.cropFile(audioRecorder.recordingFile, 0L, 0L);

        } else {
            audioRecorder.discardFrom(audioRecorder.pauseOffsets.size() - 2);
        }
        // Checked so an empty list is never indexed at -1.
        if (braveVel.contentSizes.size() != 0) {
            final ArrayList<Integer> list = braveVel.contentSizes;
            list.remove(list.size() - 1);
        }
        braveVel.refresh();
        dialog.dismiss();
    }

}
