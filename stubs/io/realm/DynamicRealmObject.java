// Stand-in for Realm's DynamicRealmObject, only for the migration's types (the in-memory store never migrates).
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> values = new HashMap<>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String name) {
        return (E) values.get(name);
    }
}
