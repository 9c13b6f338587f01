/*
 * Realm transaction that copies the given label into the open database.
 */
package app.ideas.data

import com.welbeto.songnote.model.Label

import io.realm.Realm

class InsertLabelTransaction(val label: Label) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        realm.copyToRealm(label)
    }
}
