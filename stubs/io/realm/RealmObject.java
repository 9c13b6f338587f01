// Stand-in for Realm's RealmObject (the Realm database can't run here). Stored instances are the
// objects the in-memory store of Realm.java keeps; the bookkeeping is transient so Gson skips it.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient boolean managed;
    transient boolean removed;

    /**
     * Realm throws if unmanaged.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }

    public final boolean isValid() {
        return !removed;
    }
}
