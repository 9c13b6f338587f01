// Stand-in for Realm's RealmSchema, only for the migration's types (the in-memory store never migrates).
package io.realm;

public class RealmSchema {
    public RealmObjectSchema get(String className) {
        return null;
    }
}
