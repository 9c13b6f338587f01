/*
 * Stores each set of ideas from the stream, reapplies the current query and refreshes the list. It
 * then disposes the load, so only the first emission of each load is handled.
 */
package app.ideas.label;

import com.welbeto.songnote.model.Idea;

import io.reactivex.functions.Consumer;
import io.realm.RealmResults;

public final class IdeasListObserver implements Consumer<RealmResults<Idea>> {
    public final IdeasFragment fragment;

    public IdeasListObserver(IdeasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(RealmResults<Idea> ideas) {
        fragment.ideas = ideas;
        fragment.filterIdeas(fragment.query);

        fragment.refreshList();
        fragment.cancelLoading();
    }
}
