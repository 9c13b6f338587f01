/*
 * Declares how Idea records are saved, deleted, searched and streamed. In RealmIdeaRepository, the
 * Boolean-returning writes report success, and deleteIdea, setFavorite and saveIdea also emit a
 * LabelResult on the subject from observeResults.
 */
package app.ideas.data

import com.welbeto.songnote.model.Idea
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import io.realm.Realm
import io.realm.RealmResults

interface IdeaRepository {

    fun observeResults(): PublishSubject<LabelResult<String>>

    fun deleteIdea(idea: Idea): Boolean

    fun setFavorite(idea: Idea, favorite: Boolean): Boolean

    fun deleteAllIdeas(): Boolean

    fun searchIdeas(ideas: RealmResults<Idea>, query: String): List<Idea>

    fun insertIdea(idea: Idea): Boolean

    fun listIdeas(): List<Idea>

    fun saveIdea(idea: Idea, updateModificationDate: Boolean): Boolean

    /**
     * Takes the Realm from the caller, so the caller opens it and closes it; findIdeaById wraps
     * this call that way.
     */
    fun queryIdea(id: String, realm: Realm): Idea?

    fun getFavoriteIdeas(): Flowable<RealmResults<Idea>>

    fun getAllIdeas(): Flowable<RealmResults<Idea>>

    fun findIdeaById(id: String): Idea?

    fun getIdeasByLabel(labelName: String): Flowable<RealmResults<Idea>>
}
