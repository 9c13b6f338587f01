/*
 * Dialog button handler that removes one label through the fragment's label repository when
 * pressed, ignoring which dialog or button fired.
 */
package app.label.adapter

import android.content.DialogInterface
import com.welbeto.songnote.model.Label

class LabelDeleteClickListener(private val labelFragment: LabelFragment, private val label: Label)
    : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        labelFragment.labelFragmentViewModel.labelDataModel.removeLabel(label)
    }
}
