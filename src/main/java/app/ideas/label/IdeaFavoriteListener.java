package app.ideas.label;

import com.welbeto.songnote.model.Idea;

import java.util.Objects;

/**
 * The ideas adapter's listener: it stores the favorite change through the view model.
 */
public final class IdeaFavoriteListener implements IdeaChangeListener {
        public final IdeasFragment fragment;

    public IdeaFavoriteListener(IdeasFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onIdeaChanged(Idea idea, boolean value) {
            IdeaDataHolder ideaDataHolder = fragment.viewModel;
            // Throws if the view model was never obtained.
            Objects.requireNonNull(ideaDataHolder);
            ideaDataHolder.ideaDataModel.setFavorite(idea, value);
        }
    }
