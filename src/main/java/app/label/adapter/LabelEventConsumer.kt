/*
 * Turns each LabelResult from the label repository into feedback on LabelFragment. An error is
 * mapped to a string resource. Validation errors are shown inline on the affected LabelEdit, which
 * is either the new-label editor or the row of the matching label. Any other error, or a
 * validation error whose row can't be reached, falls back to a Snackbar. Successful create, update
 * and delete results each show a confirmation Snackbar naming the label.
 */
package app.label.adapter

import android.view.View
import app.ideas.data.LabelOperation
import app.ideas.data.LabelResult
import com.welbeto.songnote.R
import com.welbeto.songnote.ui.label.components.LabelEdit
import com.google.android.material.snackbar.Snackbar
import io.reactivex.functions.Consumer

class LabelEventConsumer<T>(private val labelFragment: LabelFragment) : Consumer<LabelResult<String>> {
    override fun accept(result: LabelResult<String>) {
        result.error?.let {
            // The mapped value is a string resource id. It is used both to compare against the
            // known validation errors and as the Snackbar text.
            val errorCode = labelFragment.labelFragmentViewModel.labelDataModel.toErrorCode(it)
            var showMessage = false
            when (errorCode) {
                R.string.unique_label_error,
                R.string.insert_label_name,
                R.string.label_too_long,
                -> {
                    if (result.state == LabelOperation.CREATE) {
                        // Create new label
                        labelFragment.labelEdit.setInvalid(errorCode)
                    } else {
                        // For rename errors, this finds the first valid label whose name equals
                        // the submitted value. showMessage stays false only when that row's view
                        // holder is currently laid out and has been marked invalid. For example,
                        // an unmatched name or a row scrolled off screen gives true, so the
                        // Snackbar is shown instead.
                        showMessage = labelFragment
                            .labels
                            .withIndex()
                            .firstOrNull { (_, label) ->
                                label.isValid && label.name == result.value
                            }
                            ?.let { (index, _) ->
                                labelFragment.recyclerView.findViewHolderForAdapterPosition(index)?.let { viewHolder ->
                                    (viewHolder.itemView as LabelEdit).setInvalid(errorCode)

                                    false
                                } ?: true
                            } ?: true
                    }
                }
                else -> showMessage = true
            }

            if (showMessage) {
                Snackbar.make(labelFragment.recyclerView, labelFragment.recyclerView.resources.getText(
                    errorCode), Snackbar.LENGTH_SHORT).show()
            }
        } ?: when (result.state) {
            LabelOperation.CREATE -> {
                // Hides the EditText used to insert a new label
                labelFragment.labelEdit.visibility = View.GONE
                Snackbar.make(labelFragment.recyclerView, labelFragment.resources.getString(R.string.added_label, result.value),
                    Snackbar.LENGTH_SHORT).show()
            }
            LabelOperation.UPDATE -> Snackbar.make(labelFragment.recyclerView,
                labelFragment.resources.getString(R.string.updated_label, result.value), Snackbar.LENGTH_SHORT).show()
            LabelOperation.DELETE -> Snackbar.make(labelFragment.recyclerView,
                labelFragment.resources.getString(R.string.deleted_label, result.value), Snackbar.LENGTH_SHORT).show()
            else -> {}
        }
    }
}
