/*
 * Holds both repositories, the idea being edited and a save tracker, all as fields that Java code
 * can read directly.
 */
package app.talmevel.state

import app.bravevel.support.SaveStateTracker
import app.ideas.data.IdeaRepository
import app.ideas.data.LabelRepository
import com.welbeto.songnote.model.Idea

class TalmeVelState(@JvmField val ideaDataModel : IdeaRepository, @JvmField val labelDataModel : LabelRepository) {
  @JvmField var idea : Idea? = null

  @JvmField var saveStateHolder: SaveStateTracker = SaveStateTracker(false)
}
