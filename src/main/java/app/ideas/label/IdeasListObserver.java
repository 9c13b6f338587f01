package app.ideas.label;

import com.welbeto.songnote.model.Idea;

import l.b.n.b_2;
import l.c.m0;

public final class IdeasListObserver implements b_2<m0<Idea>> {
    public final IdeasFragment fragment;

    public IdeasListObserver(IdeasFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The filter must run before refreshList, because filterIdeas rebuilds ideaList from the new
     * ideas and the current query.
     */
    @Override
    public final void g(m0<Idea> ideas) {
        IdeasFragment fragment = this.fragment;
        fragment.ideas = ideas;
        fragment.filterIdeas(fragment.query);

        fragment.refreshList();
        fragment.cancelLoading();
    }
}
