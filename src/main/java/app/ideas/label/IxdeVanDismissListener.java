/*
 * Reloads the ideas list when a dialog is dismissed, cancelling the running load first. It skips
 * the reload when the fragment has no view model yet.
 */
package app.ideas.label;

import android.content.DialogInterface;

public final class IxdeVanDismissListener implements DialogInterface.OnDismissListener {
    public final IdeasFragment fragment;

    public IxdeVanDismissListener(IdeasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface v) {
        if (fragment.viewModel != null) {
            fragment.cancelLoading();
            fragment.loadIdeas();
        }
    }
}
