/*
 * Handles the results of label operations emitted to the main activity. A delete result acts only
 * when an ideas fragment is shown, and an update result acts only while the rename dialog is
 * showing. Results with any other state are ignored.
 */
package app.ideas.label;

import android.app.Dialog;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import app.bravevel.support.KeyboardHelper;
import app.ideas.data.LabelError;
import app.ideas.data.LabelOperation;
import app.ideas.data.LabelResult;

import com.welbeto.songnote.R;
import com.welbeto.songnote.ui.home.MainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import io.reactivex.functions.Consumer;

public final class LabelResultObserver implements Consumer<LabelResult<String>> {
        public final MainActivity activity;

    public LabelResultObserver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void accept(LabelResult<String> observeResult) {
            if (observeResult.state == LabelOperation.DELETE) {
                IdeasFragment ideasFragment = activity.currentFragment;
                if (ideasFragment != null) {
                    // After a successful delete it navigates to the ideas section and shows the
                    // snackbar 300 ms later. The snackbar reads whichever fragment is current at
                    // that time.
                    if (observeResult.error == null) {
                        activity.navigateToSection(R.id.nav_ideas, activity.getString(R.string.ideas));
                        new Handler().postDelayed(new DeletedLabelSnackbar(activity, observeResult), (300L));
                    } else {
                        // A failed delete shows a generic error on the current list and stays on
                        // it.
                        Snackbar.make(ideasFragment.recyclerView, activity.getString(R.string.generic_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            } else if (observeResult.state == LabelOperation.UPDATE) {
                Dialog dialog = activity.renameDialog;
                if (dialog != null && dialog.isShowing()) {
                    if (observeResult.error == null) {
                        if (activity.inputText != null) {
                            KeyboardHelper.hideKeyboard(activity.getApplicationContext(), activity.inputText);
                        }
                        IdeasFragment ideasFragment2 = activity.currentFragment;
                        RecyclerView recyclerView = ideasFragment2 == null ? null : ideasFragment2.recyclerView;
                        // The update snackbar needs a list to anchor to; without one, the dialog
                        // still closes.
                        if (recyclerView != null) {
                            Snackbar.make(recyclerView, activity.getString(R.string.updated_label, observeResult.value), Snackbar.LENGTH_SHORT).show();
                        }
                        activity.renameDialog.dismiss();
                    } else {
                        LabelDataHolder labelDataHolder = activity.viewModel;
                        LabelError error = observeResult.error;
                        Objects.requireNonNull(labelDataHolder);
                        // A failed rename keeps the dialog open and shows the error on the input
                        // layout; the data model maps the error to a string resource. A NOT_FOUND
                        // result sent by the rename button also ends here.
                        activity.inputLayout.setError(activity.getString(labelDataHolder.labelDataModel.toErrorCode(error)));
                    }
                }
            }
        }
    }
