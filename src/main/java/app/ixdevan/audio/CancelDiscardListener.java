/*
 * Negative button of the long-take discard prompt: closes the dialog and keeps the take, marking
 * the fragment's tracker dirty when there is one.
 */
package app.ixdevan.audio;

import android.content.DialogInterface;

import app.bravevel.support.SaveStateTracker;

import java.util.Objects;

public final class CancelDiscardListener implements DialogInterface.OnClickListener {

    public final AudioEditFragment fragment;

    public CancelDiscardListener(final AudioEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Objects.requireNonNull(this.fragment);
        dialog.dismiss();
        final SaveStateTracker callback = this.fragment.discardCallback;
        if (callback != null) {
            callback.setDirty(true);
        }
    }

}
