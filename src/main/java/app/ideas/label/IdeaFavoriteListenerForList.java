package app.ideas.label;

import com.welbeto.songnote.model.Idea;

import java.util.Objects;

/**
 * The adapter listener that is actually in use once the view exists. It stores the favorite change
 * through the view model.
 */
public final class IdeaFavoriteListenerForList implements IdeaChangeListener {
    public final IdeasFragment fragment;

    public IdeaFavoriteListenerForList(IdeasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onIdeaChanged(Idea idea, boolean value) {
        IdeaDataHolder ideaDataHolder = fragment.viewModel;
        Objects.requireNonNull(ideaDataHolder);
        ideaDataHolder.ideaDataModel.setFavorite(idea, value);
    }
}
