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
import app.label.events.LabelEditCallbacks
import com.welbeto.songnote.R
import com.welbeto.songnote.SongNoteApplication
import com.welbeto.songnote.model.Label
import com.welbeto.songnote.ui.EmptyState
import com.welbeto.songnote.ui.label.components.LabelEdit
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.android.synthetic.main.fragment_labels.fab

/**
 * A fragment representing a list of labels.
 */
class LabelFragment : Fragment() {

    /**
     * Set by the list consumer; read when edit ends and when matching error rows.
     */
    lateinit var labels: List<Label>
    lateinit var recyclerView: RecyclerView
    val labelsAdapter = LabelListAdapter(mutableListOf())
    lateinit var labelFragmentViewModel: LabelFragmentViewModel
    lateinit var disposable: l.b.m.a
    lateinit var labelEdit: LabelEdit
    lateinit var emptyState: EmptyState
    lateinit var labelsContent: View

    /**
     * Takes the shared view model from the application and routes rename and delete actions to its
     * repository.
     */
    override fun H(savedInstanceState: Bundle?) {
        super.H(savedInstanceState)

        val application = k()!!.application as SongNoteApplication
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
                // Deletion waits for the user to confirm in a dialog; cancel does nothing.
                AlertDialog.Builder(o(), R.style.dialogTheme).apply {
                    setMessage(R.string.delete_label_text)
                    setTitle(R.string.delete_label)
                    setPositiveButton(R.string.dialog_delete, LabelDeleteClickListener(this@LabelFragment, label))
                    setNegativeButton(R.string.dialog_cancel, NoOpClickListener)

                    create().show()
                }
            }
        }
    }

    override fun I(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_labels, container, false)
    }


    override fun K() {
        super.K()
    }

    /**
     * Drops both subscriptions and hides the keyboard while the fragment is paused.
     */
    override fun O() {
        super.O()

        // Disposing here pairs with the new container made on resume, so subscriptions never pile
        // up.
        disposable.g()

        val imm = k()!!.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(recyclerView.windowToken, 0)
    }

    /**
     * Subscribes on each resume to the label list and to operation results, both delivered through
     * the same scheduler call.
     */
    override fun Q() {
        super.Q()
        // Starts from the empty state until the first label list arrives.
        emptyState.a(labelsContent, animate = true)
        disposable = l.b.m.a()
        disposable.c(labelFragmentViewModel.labelDataModel
            .allLabels
            .b(l.b.l.b.a.a())
            .d(LabelListConsumer<Any>(this),
                l.b.o.b.a.d,
                l.b.o.b.a.b,
                l.b.o.e.a.d.INSTANCE))

        disposable.c(labelFragmentViewModel.labelDataModel.observeResults()
            .c(l.b.l.b.a.a())
            .f(LabelEventConsumer<Any>(this),
                l.b.o.b.a.d,
                l.b.o.b.a.b,
                l.b.o.b.a.c))
    }

    /**
     * Binds the list, the new-label editor, the add button and the keyboard watcher to the
     * inflated view.
     */
    override fun U(view: View, savedInstanceState: Bundle?) {
        labelsContent = view.findViewById(R.id.label_editor_content)

        // Set the adapter
        recyclerView = view.findViewById(R.id.recyclerViewLabel)
        with(recyclerView) {
            adapter = labelsAdapter
            layoutManager = LinearLayoutManager(o())
        }

        emptyState = view.findViewById(R.id.emptyState)
        // The new-label editor starts hidden and blank until the add button is pressed.
        labelEdit = view.findViewById<LabelEdit>(R.id.label_edit).also {
            // Hiding the EditText by default
            it.visibility = View.GONE
            // Clearing the label
            it.label = ""

            it.onLabelChangedListener = object : LabelEditCallbacks {
                override fun onEditStarted() {
                    labelEdit.label = ""
                    labelEdit.visibility = View.GONE
                    // After editing, the empty state follows whether any labels are loaded; labels
                    // must already be set by the list consumer.
                    emptyState.a(labelsContent, animate = false, labels.isEmpty())
                }

                override fun onEditCanceled() {
                }

                override fun onTextSubmitted(newValue: String) {
                    // The outcome of the insert comes back later through the result stream.
                    labelFragmentViewModel.labelDataModel.insertLabel(newValue)
                }
            }
        }

        // Opens a blank, editable new-label editor and leaves the empty state.
        view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { v ->
            labelEdit.label = ""
            labelEdit.isEditable = true
            labelEdit.visibility = View.VISIBLE
            emptyState.a(labelsContent, animate = false, toEmpty = false)
        }

        // Checks whether the keyboard is on and shows/hides the FAB accordingly
        val activity = k()!!
        // The first child of the content view is watched for layout changes to detect the
        // keyboard.
        val frameLayout = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val onShowKeyboard = object : p.a.a.a.d {
            override fun a(isShowing: Boolean) {
                // The add button is hidden while the keyboard shows and shown again when it
                // closes.
                if (isShowing) {
                    fab?.i()
                } else {
                    fab?.p()
                }
            }
        }
        val keyboardListener = p.a.a.a.c(activity, frameLayout, onShowKeyboard)
        frameLayout.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
        val callbacks = p.a.a.a.e(activity, keyboardListener)
        // Lifecycle callbacks are registered with the whole application, passing the activity and
        // the keyboard listener.
        activity.application.registerActivityLifecycleCallbacks(p.a.a.a.b_2(activity, callbacks))
    }
}
