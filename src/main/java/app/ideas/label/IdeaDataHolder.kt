/*
 * Holds an IdeaRepository in a field exposed directly to Java callers.
 */
package app.ideas.label

import app.ideas.data.IdeaRepository

class IdeaDataHolder(@JvmField val ideaDataModel: IdeaRepository)
