package app.ideas.label;

import com.welbeto.songnote.model.Idea;

import java.util.Objects;

/**
 * Adapter listener installed in onCreate. onViewCreated replaces it with
 * IdeaFavoriteListenerForList.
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
