/*
 * Declares how Label records are added, renamed, removed and looked up, how all labels are
 * streamed, and how a LabelError maps to an Int code.
 */
package app.ideas.data

import com.welbeto.songnote.model.Label
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import io.realm.RealmResults
import java.util.Date

interface LabelRepository {

    /**
     * Uses the same LabelResult<String> event type as IdeaRepository's result stream.
     */
    fun observeResults(): PublishSubject<LabelResult<String>>

    fun addLabel(label: Label): Boolean

    fun renameLabel(label: Label, name: String): Boolean

    fun getAllLabels(): Flowable<RealmResults<Label>>

    /**
     * Unlike getAllLabels, answers with a plain List rather than a Flowable stream.
     */
    fun getLabelsByNames(names: List<String>): List<Label>

    fun insertLabel(
            name: String,
            creationDate: Date? = null,
            modificationDate: Date? = null,
            id: String? = null
    ): Boolean

    fun toErrorCode(error: LabelError): Int

    fun findLabel(name: String): Label?

    fun deleteAllLabels(): Boolean

    fun removeLabel(label: Label): Boolean

    fun getLabelByName(name: String): Label?
}
