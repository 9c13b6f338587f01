/*
 * Dialog button handler that deletes the idea held by the activity's view model. It stops the
 * player first, deletes through the view model's repository only when a current idea exists, and
 * dismisses the dialog in every case.
 */
package app.idea.importer;

import android.content.DialogInterface;

import app.ideas.data.IdeaRepository;

import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class DeleteIdeaListener implements DialogInterface.OnClickListener {
    public final IdeaViewActivity activity;

    public DeleteIdeaListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.player.stop();
        final IdeaImporter importer = activity.viewModel;
        final Idea currentIdea = importer.currentIdea;
        // A null current idea skips deletion without any message; the dialog still closes below.
        if (currentIdea != null) {
            final IdeaRepository ideaRepository = importer.ideaRepository;
            ideaRepository.deleteIdea(currentIdea);
        }
        dialog.dismiss();
    }
}
