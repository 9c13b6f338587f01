// Stand-in for Realm's RealmConfiguration (the Realm database can't run here): the in-memory store
// of Realm.java has one set of data and never migrates, so the settings change nothing.
package io.realm;

public class RealmConfiguration {

    public static class Builder {
        public Builder schemaVersion(long version) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
