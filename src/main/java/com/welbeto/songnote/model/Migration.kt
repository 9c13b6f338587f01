/*
 * Upgrades the Realm schema from version 0 by adding fields to the Idea and Label types and
 * filling them in for existing rows, while keeping the old instrument data under a new name.
 */
package com.welbeto.songnote.model

import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.RealmMigration
import io.realm.RealmObjectSchema

import java.util.Date

class Migration : RealmMigration {

    /**
     * Every Migration compares equal to any other and shares one constant hash, so configurations
     * built with separate instances still match.
     */
    override fun equals(other: Any?): Boolean = other is Migration

    override fun hashCode(): Int = 37

    override fun migrate(realm: DynamicRealm?, version: Long, newVersion: Long) {
        val creationRequired = FieldAttribute.REQUIRED
        // A null realm leaves schema null, and the safe calls then skip every step.
        val schema = realm?.schema

        // Only a starting version of 0 is handled, whatever newVersion is.
        if (version == 0L) {
            // Copy the old "mInstrument" value into the new "instrument" field, then drop the old one
            schema?.get("Idea")
                ?.addField("version", Int::class.java, creationRequired)
                ?.addField("instrument", String::class.java)
                ?.transform(object : RealmObjectSchema.Function {
                    override fun apply(obj: DynamicRealmObject) {
                        // Existing ideas all start at version 0.
                        obj.set("version", 0)
                        // The value is copied here, before removeField runs, so it survives the
                        // removal.
                        obj.set("instrument", obj.get<Any?>("mInstrument"))
                    }
                })?.removeField("mInstrument")

            schema?.get("Label")
                ?.addField("creationDate", Date::class.java, creationRequired)
                ?.addField("modificationDate", Date::class.java, creationRequired)
                ?.transform { obj ->
                    val date = Date()
                    obj.set("creationDate", date)
                    obj.set("modificationDate", date)
                }
        }
    }
}
