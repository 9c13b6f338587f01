// Stand-in for Realm's RealmMigration (the Realm database can't run here; the in-memory store never migrates).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
