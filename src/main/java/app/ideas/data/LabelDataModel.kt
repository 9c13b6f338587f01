/*
 * Stores, looks up, renames and deletes labels in a Realm database opened from the given
 * configuration. Most methods open their own Realm instance, query it or run one of the
 * transaction classes, then close it; findLabel, getLabelByName and getAllLabels2 return detached
 * copies. Insert and rename check the name for blanks, length and duplicates before writing.
 * Create, rename and delete each push a LabelResult onto a shared PublishSubject, so listeners
 * must subscribe through observeResults before the call to see its outcome.
 */
package app.ideas.data

import android.util.Log

import com.welbeto.songnote.R
import com.welbeto.songnote.model.Label

import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort

import java.util.Date

class LabelDataModel(
    realmConfiguration: RealmConfiguration
) :
    LabelRepository {
    private val configuration = realmConfiguration
    /**
     * The check counts the string as passed in; insertLabel and renameLabel both pass names that
     * are already trimmed.
     */
    private val maxNameLength = 50
    private val resultSubject = PublishSubject.create<LabelResult<String>>()
    /**
     * Built once in init; every getAllLabels call returns this same Flowable.
     */
    private val labels: Flowable<RealmResults<Label>>

    /**
     * Turns an error into a string resource id; NOT_FOUND and GENERIC have no branch of their own
     * and fall to generic_error.
     */
    override fun toErrorCode(error: LabelError): Int {
        return when (error) {
            LabelError.DATABASE -> R.string.database_error
            LabelError.UNIQUE_ENTRY -> R.string.unique_label_error
            LabelError.BLANK -> R.string.insert_label_name
            LabelError.EXCEEDED_ENTRY_SIZE -> R.string.label_too_long
            LabelError.CONNECTION -> R.string.connection_error
            else -> R.string.generic_error
        }
    }

    /**
     * Sets up the label stream, sorted by name in ascending order.
     */
    init {
        val realm = Realm.getInstance(configuration)
        labels = realm
            .where(Label::class.java)
            .sort("name", Sort.ASCENDING)
            .findAll()
            .asFlowable()
        realm.close()
    }

    // Stores the given label, keeping its dates and id
    override fun addLabel(label: Label): Boolean {
        return insertLabel(
            label.name,
            label.creationDate,
            label.modificationDate,
            label.id
        )
    }

    override fun getAllLabels(): Flowable<RealmResults<Label>> {
        return labels
    }

    /**
     * Exact name match; returns a detached copy, or null when no label has that name.
     */
    override fun getLabelByName(name: String): Label? {
        return label(name)
    }

    /**
     * Keeps stored labels whose name appears in names. The output follows the stored sort order,
     * not the input order: given ["b", "a", "x"] with "a" and "b" stored, the result is [a, b],
     * and the unknown "x" is skipped.
     */
    override fun getLabelsByNames(names: List<String>): List<Label> {
        val realm = Realm.getInstance(configuration)
        val namesMap = HashMap<String, Boolean>()
        val matchingLabels = ArrayList<Label>(names.size)

        // Used as a set, so repeated input names add nothing.
        names.forEach { elem -> namesMap[elem] = true }

        realm
            .where(Label::class.java)
            .sort("name", Sort.ASCENDING)
            .findAll()
            .forEach {
                val isMatch = namesMap[it.name]
                if (isMatch != null) {
                    matchingLabels.add(it)
                }
            }

        realm.close()
        return matchingLabels
    }

    // Removes every label; true only if all of them were removed
    override fun deleteAllLabels(): Boolean {
        return try {
            // all stops at the first false, so later labels are not tried; each removal emits its
            // own DELETE result, and an empty database returns true.
            getAllLabels2().all {
                removeLabel(it)
            }
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Trims the name, fills missing dates with the current time, and keeps a supplied id; then
     * validates and inserts. It emits one CREATE result in every case and returns true only when
     * the label was written.
     */
    override fun insertLabel(
        name: String,
        creationDate: Date?,
        modificationDate: Date?,
        id: String?
    ): Boolean {
        val operation = LabelOperation.CREATE
        val realm = Realm.getInstance(configuration)

        return try {
            // One shared Date, so a label created without either date gets identical creation and
            // modification times.
            val dateNow = Date()
            val label = Label(
                name.trim(),
                if (creationDate != null) creationDate else dateNow,
                if (modificationDate != null) modificationDate else dateNow
            )
            // Without an id, the label keeps the one it was constructed with.
            if (id != null) {
                label.id = id
            }

            // Check if the name is valid
            val nameError = validateName(label.name)
            val realmError: LabelError?

            realmError = if (nameError != null) {
                nameError
            } else {
                // Exact stored-name match, checked through a separate Realm instance.
                if (!labelExist(label.name)) {
                    realm.executeTransaction(
                        InsertLabelTransaction(
                            label
                        )
                    )
                    null
                } else {
                    LabelError.UNIQUE_ENTRY
                }
            }

            resultSubject.onNext(
                LabelResult<String>(
                    label.name,
                    operation,
                    realmError
                )
            )
            realm.close()
            realmError == null
        } catch (e: Exception) {
            e.printStackTrace()
            // The value is empty because the failure may occur before the label exists.
            resultSubject.onNext(LabelResult<String>("", operation, LabelError.DATABASE))
            realm.close()
            false
        }
    }

    /**
     * Looks up by id and returns a detached copy, so it stays readable after the Realm closes.
     */
    override fun findLabel(id: String): Label? {
        val realm = Realm.getInstance(configuration)

        val label = realm
            .where(Label::class.java)
            .equalTo("id", id)
            .findFirst()
        val detachedTask =
            if (label != null) realm.copyFromRealm(label) else null

        realm.close()
        return detachedTask
    }

    override fun observeResults(): PublishSubject<LabelResult<String>> {
        return resultSubject
    }

    /**
     * Deletes the stored label whose id matches the argument; if none matches, nothing is deleted
     * and NOT_FOUND is reported.
     */
    override fun removeLabel(label: Label): Boolean {
        val realm = Realm.getInstance(configuration)
        // Read before the deletion so the emitted result still has the name.
        val name = label.name
        LabelLog("Deleted " + label.name)

        val results = realm
            .where(Label::class.java)
            .equalTo("id", label.id)
            .findFirst()

        var error: LabelError? = null
        if (results != null) {
            realm.executeTransaction(DeleteLabelTransaction(results))
        } else {
            error = LabelError.NOT_FOUND
        }

        resultSubject.onNext(
            LabelResult<String>(
                name,
                LabelOperation.DELETE,
                error
            )
        )
        realm.close()
        return error == null
    }

    /**
     * Finds the stored label by the argument's current name, then renames it to the trimmed
     * newName if that name is valid and not used by a different label. It emits one result for
     * every outcome, including NOT_FOUND.
     */
    override fun renameLabel(label: Label, newName: String): Boolean {
        val realm = Realm.getInstance(configuration)
        // Trim extra whitespaces before and after the newName
        val newNameTrimed = newName.trim()
        // A label with an empty name counts as being created: a label named "" renamed to "Jazz"
        // reports CREATE.
        val operation = if (label.name.isEmpty()) LabelOperation.CREATE else LabelOperation.UPDATE
        val result = realm
            .where(Label::class.java)
            .equalTo("name", label.name)
            .findFirst()
        var error: LabelError?
        if (result != null) {
            error = validateName(newNameTrimed)
            if (error == null) {
                // Check if there is a label with this name
                val sameName = realm
                    .where(Label::class.java)
                    .equalTo("name", newNameTrimed)
                    .findFirst()
                // Comparing ids lets a label keep its own name: renaming "Rock" to "Rock" finds
                // itself and raises no error.
                if (sameName != null && result.id != sameName.id) {
                    error = LabelError.UNIQUE_ENTRY
                }
                if (error == null) {
                    realm.executeTransaction(
                        RenameLabelTransaction(
                            result,
                            newNameTrimed
                        )
                    )
                    // result is the managed object, so its name here is already the new one.
                    LabelLog("Updated name to " + result.name)
                } else {
                    LabelLog("The item " + result.name + " is not unique")
                }
            } else {
                LabelLog("Error while changing item name to " + result.name)
            }
        } else {
            error = LabelError.NOT_FOUND
        }
        resultSubject.onNext(LabelResult(label.name, operation, error))
        realm.close()
        return error == null
    }

    /**
     * Whitespace-only names are BLANK, which is checked before length; a 51-character name gives
     * EXCEEDED_ENTRY_SIZE, and 50 passes.
     */
    fun validateName(name: String): LabelError? {
        return if (name.trim().isBlank()) {
            LabelError.BLANK
        } else if (name.length > maxNameLength) {
            LabelError.EXCEEDED_ENTRY_SIZE
        } else {
            null
        }
    }

    /**
     * Opens and closes its own instance, independent of any Realm the caller holds.
     */
    private fun labelExist(labelName: String): Boolean {
        val realm = Realm.getInstance(configuration)

        val hasDuplicateName = realm
            .where(Label::class.java)
            .equalTo("name", labelName)
            .findFirst() != null
        realm.close()
        return hasDuplicateName
    }

    private fun label(labelName: String): Label? {
        val realm = Realm.getInstance(configuration)

        val label = realm
            .where(Label::class.java)
            .equalTo("name", labelName)
            .findFirst()
        val detachedTask =
            if (label != null) realm.copyFromRealm(label) else null

        realm.close()

        return detachedTask
    }

    private fun LabelLog(message: String) {
        val tag = "LABEL DATA MODEL"
        Log.d(tag, message)
    }

    /**
     * Returns a name-sorted snapshot of detached copies rather than a live stream. deleteAllLabels
     * iterates this list, so deletions don't change it mid-loop.
     */
    fun getAllLabels2(): List<Label> {
        val realm = Realm.getInstance(configuration)

        val labels =
            realm
                .where(Label::class.java)
                .sort("name", Sort.ASCENDING)
                .findAll()
        val detachedLabels = realm.copyFromRealm(labels)

        realm.close()
        return detachedLabels
    }
}
