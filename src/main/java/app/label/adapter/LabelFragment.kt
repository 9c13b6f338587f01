/*
 * Shows the label list with inline create, rename and delete. onCreate takes the shared
 * LabelDataHolder from the application and wires the adapter callbacks to the repository.
 * onViewCreated binds the views and the new-label editor. onResume subscribes to the label list
 * and to operation results on the main thread, handing them to LabelListConsumer and
 * LabelEventConsumer. onPause disposes those subscriptions and hides the keyboard. The consumers
 * write back into labels, labelsAdapter, emptyState and labelEdit, so these must be assigned
 * before the first emission.
 */
package app.label.adapter

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ideas.label.LabelDataHolder
import app.label.events.LabelEditCallbacks
import com.welbeto.songnote.R
import com.welbeto.songnote.SongNoteApplication
import com.welbeto.songnote.model.Label
import com.welbeto.songnote.ui.EmptyState
import com.welbeto.songnote.ui.label.components.LabelEdit
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

/**
 * A fragment representing a list of labels.
 */
class LabelFragment : Fragment() {

    /**
     * Latest list set by LabelListConsumer, in the same order as the adapter's list. Because of
     * this, LabelEventConsumer uses an index here as an adapter position.
     */
    lateinit var labels: List<Label>
    lateinit var recyclerView: RecyclerView
    val labelsAdapter = LabelListAdapter(mutableListOf())
    lateinit var labelFragmentViewModel: LabelDataHolder
    /**
     * Recreated in every onResume and disposed in onPause, so subscriptions only live while the
     * fragment is resumed.
     */
    lateinit var disposable: CompositeDisposable
    lateinit var labelEdit: LabelEdit
    lateinit var emptyState: EmptyState
    lateinit var labelsContent: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val application = requireActivity().application as SongNoteApplication
        labelFragmentViewModel = application.labelFragmentViewModel
        labelsAdapter.listener = object : LabelAdapterCallbacks {
            override fun onLabelRenamed(label: Label, newValue: String) {
                Log.d("LABEL", "Changed item ${label.name} to $newValue")
                labelFragmentViewModel.labelDataModel.renameLabel(label, newValue)
            }

            override fun onLabelSelected(label: Label) {
            }

            override fun onLabelDeleted(label: Label) {
                Log.d("LABEL", "Deleted item " + label.name)
                AlertDialog.Builder(requireContext(), R.style.dialogTheme).apply {
                    setMessage(R.string.delete_label_text)
                    setTitle(R.string.delete_label)
                    // The label is removed only when the positive button is pressed. Cancel just
                    // closes the dialog.
                    setPositiveButton(R.string.dialog_delete, LabelDeleteClickListener(this@LabelFragment, label))
                    setNegativeButton(R.string.dialog_cancel, NoOpClickListener)

                    create().show()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_labels, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        disposable.dispose()

        // Hides the soft keyboard using the list's window token, so this relies on the view still
        // being attached during onPause.
        val imm = requireActivity().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(recyclerView.windowToken, 0)
    }

    override fun onResume() {
        super.onResume()
        // Starts from the loading state until the first label list arrives.
        emptyState.update(labelsContent, true)
        // A new CompositeDisposable is needed on each resume, because one that is already disposed
        // immediately disposes anything added to it.
        disposable = CompositeDisposable()
        // Each list emission replaces the adapter data and clears the loading state. observeOn
        // keeps these view updates on the main thread.
        disposable.add(labelFragmentViewModel.labelDataModel
            .getAllLabels()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LabelListConsumer<Any>(this)))

        // Outcomes of insert, rename and delete arrive here and become inline errors or snackbars.
        disposable.add(labelFragmentViewModel.labelDataModel.observeResults()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LabelEventConsumer<Any>(this)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        labelsContent = view.findViewById(R.id.label_editor_content)

        // Set the adapter
        recyclerView = view.findViewById(R.id.recyclerViewLabel)
        with(recyclerView) {
            adapter = labelsAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        emptyState = view.findViewById(R.id.emptyState)
        labelEdit = view.findViewById<LabelEdit>(R.id.label_edit).also {
            // Hiding the EditText by default
            it.visibility = View.GONE
            // Clearing the label
            it.setLabel("")

            it.setOnLabelChangedListener(object : LabelEditCallbacks {
                // Starting an edit clears and hides the new-label editor. It then restores the
                // list or empty view from the labels already loaded.
                override fun onEditStarted() {
                    labelEdit.setLabel("")
                    labelEdit.visibility = View.GONE
                    emptyState.update(labelsContent, false, labels.isEmpty())
                }

                override fun onEditCanceled() {
                }

                // On a successful CREATE result, LabelEventConsumer hides this editor. On a
                // validation error, it marks the editor invalid instead.
                override fun onTextSubmitted(newValue: String) {
                    labelFragmentViewModel.labelDataModel.insertLabel(newValue)
                }
            })
        }

        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        // Opens a cleared, editable editor for a new label. The empty-state flag is forced to
        // false so the editor is visible even when there are no labels.
        fab.setOnClickListener { v ->
            labelEdit.setLabel("")
            labelEdit.setEditable(true)
            labelEdit.visibility = View.VISIBLE
            emptyState.update(labelsContent, false, false)
        }

        // Checks whether the keyboard is on and shows/hides the FAB accordingly
        val activity = requireActivity()
        // Hides the FAB while the soft keyboard is visible and shows it again once the keyboard
        // closes.
        val onShowKeyboard = object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isShowing: Boolean) {
                if (isShowing) {
                    fab?.hide()
                } else {
                    fab?.show()
                }
            }
        }
        // The listener is unregistered when the activity is destroyed.
        KeyboardVisibilityEvent.setEventListener(activity, onShowKeyboard)
    }
}
