// Stand-in for Realm's RealmModel (the Realm database can't run here): the type of every stored class.
package io.realm;

public interface RealmModel {
}
