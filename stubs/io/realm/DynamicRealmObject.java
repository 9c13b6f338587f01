// Stand-in for Realm's DynamicRealmObject, only for the migration's types (the in-memory store never migrates).
package io.realm;

public class DynamicRealmObject {
    public void set(String name, Object value) {
    }

    public <E> E get(String name) {
        return null;
    }
}
