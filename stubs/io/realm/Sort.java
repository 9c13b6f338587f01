// Stand-in for Realm's Sort (the Realm database can't run here).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
