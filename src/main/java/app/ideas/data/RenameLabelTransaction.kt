/*
 * Realm transaction that gives a managed label a new name and sets its modification date to now.
 */
package app.ideas.data

import com.welbeto.songnote.model.Label

import io.realm.Realm

import java.util.Date

class RenameLabelTransaction(val label: Label, val newName: String) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        label.name = newName
        label.modificationDate = Date()
    }
}
