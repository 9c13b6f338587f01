/*
 * Handles the edit button wired in onViewCreated. It copies the jalrino's text fields, tempo,
 * string count and capo into intent extras and starts the info editor for a result. The extra keys
 * must match the ones JalrinoEditorFragment.onActivityResult reads back, or values are lost or
 * replaced by defaults.
 */
package app.jalrino.editor;

import android.content.Intent;
import android.view.View;

import com.welbeto.songnote.model.Jalrino;
import com.welbeto.songnote.ui.ixdevan.jalrino.EditJalrinoInfoActivity;

/**
 * Opens the info editor with the current jalrino fields. The result comes back to the fragment
 * under request code 1.
 */
public final class EditInfoClickListener implements View.OnClickListener {
    public final JalrinoEditorFragment fragment;

    public EditInfoClickListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), EditJalrinoInfoActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an info editor already in the task is brought forward and
        // reused instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Jalrino jalrino = fragment.jalrinoView.getJalrino();
        intent.putExtra("TITLE", jalrino.title);
        intent.putExtra("SUBTITLE", jalrino.subtitle);
        intent.putExtra("ARTIST", jalrino.artist);
        intent.putExtra("COMMENT", jalrino.comment);
        intent.putExtra("TUNING", jalrino.tuning);
        intent.putExtra("TEMPO", jalrino.getBpm());
        intent.putExtra("NUMBER_OF_STRINGS", jalrino.getNumberOfStrings());
        intent.putExtra("CAPO", jalrino.getCapo());
        // It is started from the fragment rather than the activity, so the result comes back to
        // the fragment's onActivityResult.
        fragment.startActivityForResult(intent, 1);
    }
}
