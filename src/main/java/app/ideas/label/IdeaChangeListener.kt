/*
 * Callback told that an idea changed, together with its favorite flag.
 */
package app.ideas.label

import com.welbeto.songnote.model.Idea

interface IdeaChangeListener {
    fun onIdeaChanged(
        idea: Idea,
        favorite: Boolean,
    )
}
