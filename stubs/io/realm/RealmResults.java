// Stand-in for Realm's RealmResults (the Realm database can't run here): a live list that runs its
// query again after each transaction; its flowable emits on subscribe and after each transaction.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> snapshot;
    private long snapshotVersion = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            Runnable listener = () -> emitter.onNext(this);
            Realm.addListener(listener);
            emitter.setCancellable(() -> Realm.removeListener(listener));
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }

    private List<E> current() {
        synchronized (Realm.lock) {
            if (snapshotVersion != Realm.version) {
                snapshot = query.run();
                snapshotVersion = Realm.version;
            }
            return snapshot;
        }
    }
}
