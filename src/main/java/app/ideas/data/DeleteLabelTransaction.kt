/*
 * Realm transaction that deletes the given managed label from the database.
 */
package app.ideas.data

import com.welbeto.songnote.model.Label

import io.realm.Realm

class DeleteLabelTransaction(val label: Label) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        label.deleteFromRealm()
    }
}
