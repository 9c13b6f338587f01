// Stand-in for Realm's RealmObjectSchema, only for the migration's types (the in-memory store never migrates).
package io.realm;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public RealmObjectSchema addField(String name, Class<?> type, FieldAttribute... attributes) {
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        return this;
    }

    public RealmObjectSchema removeField(String name) {
        return this;
    }
}
