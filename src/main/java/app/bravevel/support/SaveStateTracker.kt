package app.bravevel.support

import android.util.Log

/**
 * Tracks whether there are unsaved changes.
 */
class SaveStateTracker(dirty: Boolean) {

    var dirty: Boolean = dirty
        set(value) {
            val oldDirty = field
            field = value

            // Only logged while someone listens for save state changes
            if (listener != null) {
                Log.d("SAVE STATE", "Old = $oldDirty - New = $value")
            }
        }

    var listener: Listener? = null

    interface Listener
}
