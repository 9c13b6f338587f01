/*
 * Realm-stored label with a random UUID primary key, ordered case-insensitively by name in the
 * default locale, so sorting ignores id and dates.
 */
package com.welbeto.songnote.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.Locale
import java.util.UUID

open class Label @JvmOverloads constructor(
    var name: String = "",
    var creationDate: Date = Date(),
    var modificationDate: Date = Date()
) : RealmObject(), Comparable<Label> {
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()

    override operator fun compareTo(other: Label): Int {
        return name.lowercase(Locale.getDefault()).compareTo(other.name.lowercase(Locale.getDefault()))
    }
}
