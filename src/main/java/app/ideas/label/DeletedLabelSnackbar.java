/*
 * Deferred task that shows a short snackbar naming the label held in the given result.
 */
package app.ideas.label;

import androidx.recyclerview.widget.RecyclerView;

import app.ideas.data.LabelResult;

import com.welbeto.songnote.R;
import com.welbeto.songnote.ui.home.MainActivity;
import com.google.android.material.snackbar.Snackbar;

public final class DeletedLabelSnackbar implements Runnable {
    public final MainActivity activity;

    public final LabelResult label;

    public DeletedLabelSnackbar(MainActivity activity, LabelResult labelResult) {
        this.activity = activity;
        this.label = labelResult;
    }

    @Override
    public final void run() {
        LabelResult labelResult = label;
        // The fragment is read when the task runs, not when it is built. After a navigation it is
        // therefore the fragment current at that moment, and it must not be null.
        RecyclerView recyclerView = activity.currentFragment.recyclerView;
        String string = activity.getString(R.string.deleted_label, labelResult.value);
        Snackbar.make(recyclerView, string, Snackbar.LENGTH_SHORT).show();
    }
}
