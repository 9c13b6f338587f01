// Stand-in for Realm's FieldAttribute, only for the migration's types (the in-memory store never migrates).
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
