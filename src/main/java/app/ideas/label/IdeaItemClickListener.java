package app.ideas.label;

import app.bravevel.support.RecyclerItemClickSupport;

// Click handler attached to the ideas list; it only holds the fragment.
public final class IdeaItemClickListener implements RecyclerItemClickSupport.ClickHandler {
    public final IdeasFragment fragment;

    public IdeaItemClickListener(IdeasFragment fragment) {
        this.fragment = fragment;
    }
}
