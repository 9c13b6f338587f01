/*
 * Stores Idea records in Realm and tells observers how each write turned out. deleteIdea,
 * setFavorite and saveIdea each open a Realm from the shared configuration, run a
 * Realm.Transaction, emit a LabelResult on one PublishSubject and return true when no error was
 * recorded. insertIdea and deleteAllIdeas are built on saveIdea and deleteIdea. listIdeas and
 * findIdeaById return detached copies that stay usable after their Realm is closed, while the
 * stream getters hand out title-sorted Flowables of query results.
 */
package app.ideas.data

import com.welbeto.songnote.model.Idea
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort
import java.io.File
import java.util.Date

/**
 * Keeps no Realm open between calls; each method that needs one opens it from realmConfiguration
 * and closes it before returning, except queryIdea, which uses the Realm it is given.
 */
class RealmIdeaRepository(private val realmConfiguration: RealmConfiguration) : IdeaRepository {

    /**
     * A PublishSubject passes each LabelResult only to subscribers present when it is emitted;
     * later subscribers get no replay.
     */
    private val resultSubject: PublishSubject<LabelResult<String>> = PublishSubject.create()
    private val allIdeas: Flowable<RealmResults<Idea>>
    private val favoriteIdeas: Flowable<RealmResults<Idea>>

    /**
     * Runs once per repository, so getAllIdeas and getFavoriteIdeas return the same two stream
     * objects on every call.
     */
    init {
        val realm = Realm.getInstance(realmConfiguration)

        allIdeas = realm.where(Idea::class.java)
                .sort("title", Sort.ASCENDING)
                .findAll()
                .asFlowable()
        favoriteIdeas = realm.where(Idea::class.java)
                .equalTo("favorite", true)
                .sort("title", Sort.ASCENDING)
                .findAll()
                .asFlowable()

        realm.close()
    }

    override fun observeResults(): PublishSubject<LabelResult<String>> {
        return resultSubject
    }

    /**
     * Looks the record up by id, so detached copies such as those from listIdeas can be passed in.
     * The error stays null on success, becomes NOT_FOUND when no record has that id, and DATABASE
     * when anything in the try throws.
     */
    override fun deleteIdea(idea: Idea): Boolean {
        var error: LabelError? = null
        val realm = Realm.getInstance(realmConfiguration)
        val result = realm.where(Idea::class.java)
                .equalTo("id", idea.id)
                .findFirst()
        // Read from the argument, not the stored record, so the title can still be reported after
        // deletion.
        val ideaTitle = idea.title

        if (result != null) {
            try {
                // Read before the transaction, because a managed Realm object can no longer be
                // read once deleteFromRealm has removed it.
                val audioPath = result.audioPath
                val jalrinoPath = result.jalrinoPath
                realm.executeTransaction(DeleteIdeaTransaction(result))

                val audioFile = File(audioPath)
                if (audioFile.exists()) audioFile.delete()

                val jalrinoFile = File(jalrinoPath)
                if (jalrinoFile.exists()) jalrinoFile.delete()
            } catch (ex: Throwable) {
                ex.printStackTrace()
                error = LabelError.DATABASE
            }
        } else {
            error = LabelError.NOT_FOUND
        }

        // Emitted on every path, so observers learn of failures as well as successes.
        resultSubject.onNext(LabelResult(ideaTitle, LabelOperation.DELETE, error))

        realm.close()
        return error == null
    }

    /**
     * The transaction looks the idea up by id. If no record matches, nothing changes, yet no error
     * is set and true is returned.
     */
    override fun setFavorite(idea: Idea, favorite: Boolean): Boolean {
        var error: LabelError? = null

        val realm = Realm.getInstance(realmConfiguration)
        try {
            realm.executeTransaction(
                    SetFavoriteTransaction(favorite, idea)
            )
        } catch (ex: Throwable) {
            ex.printStackTrace()
            error = LabelError.DATABASE
        }

        resultSubject.onNext(LabelResult(idea.title, LabelOperation.UPDATE, error))
        realm.close()

        return error == null
    }

    class SetFavoriteTransaction(private val favorite: Boolean, private val idea: Idea) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val result = realm.where(Idea::class.java)
                    .equalTo("id", idea.id)
                    .findFirst()
            result?.favorite = favorite
        }
    }

    /**
     * Needs a managed object from the Realm running the transaction, which is what deleteIdea
     * passes.
     */
    class DeleteIdeaTransaction(private val idea: Idea) : Realm.Transaction {
        override fun execute(realm: Realm) {
            idea.deleteFromRealm()
        }
    }

    /**
     * Works on detached copies from listIdeas, which deleteIdea matches by id. Each deleteIdea
     * call emits its own LabelResult, and a throw from listIdeas gives false.
     */
    override fun deleteAllIdeas(): Boolean {
        return try {
            var allDeleted = true
            // Once a deletion fails, the remaining ideas are skipped
            listIdeas()
                    .forEach { allDeleted = allDeleted && deleteIdea(it) }
            allDeleted
        } catch (ex: Throwable) {
            false
        }
    }

    /**
     * Keeps ideas whose title or description contains the query, ignoring case, in input order.
     * For example, "love" keeps a title "Lovesong", and an empty query keeps every idea. The
     * returned objects are the ones held by ideas, still tied to the caller's Realm.
     */
    override fun searchIdeas(ideas: RealmResults<Idea>, query: String): List<Idea> {
        val result: MutableList<Idea> = mutableListOf()
        for (idea in ideas) {
            if (idea.title.contains(query, true) || idea.description.contains(query, true)) {
                result.add(idea)
            }
        }
        return result
    }

    /**
     * Always stamps a new modification date. saveIdea decides by id whether the record is new, so
     * an existing id keeps its creation date.
     */
    override fun insertIdea(idea: Idea): Boolean {
        return saveIdea(idea, true)
    }

    override fun saveIdea(idea: Idea, updateModificationDate: Boolean): Boolean {
        var error: LabelError? = null
        val realm = Realm.getInstance(realmConfiguration)

        try {
            val isNew = realm.where(Idea::class.java)
                    .equalTo("id", idea.id)
                    .findFirst() == null
            realm.executeTransaction(
                    SaveIdeaTransaction(isNew, idea, updateModificationDate, realm)
            )
        } catch (ex: Throwable) {
            ex.printStackTrace()
            error = LabelError.DATABASE
        }

        // Reports the id rather than the title, and always as UPDATE, even for a new idea.
        resultSubject.onNext(LabelResult(idea.id, LabelOperation.UPDATE, error))
        realm.close()

        return error == null
    }

    /**
     * Returns a detached copy with its jalrino loaded, so it stays usable after the Realm is
     * closed, as findIdeaById does straight away.
     */
    override fun queryIdea(id: String, realm: Realm): Idea? {
        val query = realm.where(Idea::class.java)
                .equalTo("id", id)
                .findFirst()

        return query?.let {
            val unmanagedIdea = realm.copyFromRealm(it)
            unmanagedIdea.loadJalrino()
            unmanagedIdea
        }
    }

    override fun getFavoriteIdeas(): Flowable<RealmResults<Idea>> {
        return favoriteIdeas
    }

    override fun getAllIdeas(): Flowable<RealmResults<Idea>> {
        return allIdeas
    }

    override fun findIdeaById(id: String): Idea? {
        val realm = Realm.getInstance(realmConfiguration)
        val idea = queryIdea(id, realm)
        realm.close()

        return idea
    }

    /**
     * Returns title-sorted detached copies that stay usable after the Realm closes. Unlike
     * queryIdea, it does not load any jalrino.
     */
    override fun listIdeas(): List<Idea> {
        val realm = Realm.getInstance(realmConfiguration)

        val ideas = realm.where(Idea::class.java)
                .sort("title", Sort.ASCENDING)
                .findAll()

        val unmanagedIdeas = realm.copyFromRealm(ideas)

        realm.close()
        return unmanagedIdeas
    }

    /**
     * Changes the passed idea in place (dates, trimmed title, version, jalrinoIsEmpty), so the
     * caller's object shows what was stored.
     */
    class SaveIdeaTransaction(
            private val isNew: Boolean,
            private val idea: Idea,
            private val updateModificationDate: Boolean,
            private val realm: Realm) : Realm.Transaction {
        /**
         * Writes through the realm field rather than the parameter. saveIdea passes the same
         * instance that runs this transaction, so both name one Realm.
         */
        override fun execute(transaction: Realm) {
            if (isNew) {
                idea.creationDate = Date()
            }
            if (updateModificationDate) {
                idea.modificationDate = Date()
            }
            // Saves the jalrino before the idea is written; jalrinoIsEmpty is true when there
            // is no jalrino or it has no notes.
            idea.saveJalrino()
            idea.jalrinoIsEmpty = idea.jalrino?.notes?.isEmpty() ?: true
            idea.title = idea.title.trim()
            idea.version = Idea.VERSION

            realm.insertOrUpdate(idea)
        }
    }

    /**
     * Matches ideas that carry any label with this name, sorted by title in ascending order.
     * Unlike getAllIdeas, it builds a new stream on every call.
     */
    override fun getIdeasByLabel(labelName: String): Flowable<RealmResults<Idea>> {
        val realm = Realm.getInstance(realmConfiguration)

        val ideasFromLabel = realm.where(Idea::class.java)
                .equalTo("labels.name", labelName)
                .sort("title")
                .findAll()
                .asFlowable()

        realm.close()
        return ideasFromLabel
    }
}
