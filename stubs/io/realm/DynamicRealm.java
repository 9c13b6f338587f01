// Stand-in for Realm's DynamicRealm, only for the migration's types (the in-memory store never migrates).
package io.realm;

public class DynamicRealm {
    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
