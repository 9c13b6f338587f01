/*
 * Lets the user tick labels from a live list and create new ones, then hands the ticked names back
 * to the caller. The "LABELS" extra, or the saved state, seeds selectedLabels. onResume subscribes
 * to the label list, merging each emission into labelsByName, where each holder's flag marks a
 * tick, and to operation results, which drive the create dialog. saveSelectedLabels copies the
 * flagged names back into selectedLabels before they go into the result intent on back or into the
 * saved state. Subscriptions exist only between onResume and onPause, when disposables is cleared.
 */
package com.welbeto.songnote.ui.ixdevan.info.labelselect

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bravevel.support.ValueHolder
import app.ideas.data.LabelOperation
import app.ideas.data.LabelResult
import app.ui.labelselect.FinishActivityClickListener
import app.ideas.label.LabelDataHolder
import app.ui.labelselect.LabelSelectAdapter
import app.ui.labelselect.LabelValueComparator
import com.welbeto.songnote.R
import com.welbeto.songnote.SongNoteApplication
import com.welbeto.songnote.model.Label
import com.welbeto.songnote.ui.EmptyState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.realm.RealmResults

class LabelSelectActivity : AppCompatActivity() {

    lateinit var adapter: LabelSelectAdapter

    lateinit var viewModel: LabelDataHolder

    private lateinit var addButton: FloatingActionButton

    private lateinit var recyclerView: RecyclerView

    private lateinit var emptyState: EmptyState

    /**
     * Keyed by label name; a holder's flag is true when that label is ticked. It is only touched
     * from subscriptions observed on the main thread.
     */
    private val labelsByName: HashMap<String, ValueHolder<Label>> = HashMap()

    private val disposables = CompositeDisposable()

    /**
     * Holds the names passed in or restored until the first list arrives; after that,
     * saveSelectedLabels rebuilds it from the flags.
     */
    private var selectedLabels = ArrayList<String>()

    lateinit var createLabelDialog: AlertDialog

    // Values for Create New Label dialog
    private var nameEditText: EditText? = null

    /**
     * Text of the create dialog, kept between showings and across recreation; reset to empty on
     * Cancel or after a successful create.
     */
    private var createDialogText: String = ""

    private var createButton: Button? = null

    private var inputLayout: TextInputLayout? = null

    /**
     * Stays false until the first label list is applied. It gates the one-time copy of
     * selectedLabels into the flags and it gates saveSelectedLabels.
     */
    private var labelsInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_select)

        try {
            // A missing extra makes the !! throw. selectedLabels then stays empty, and the
            // non-cancelable dialog's only button uses FinishActivityClickListener.
            selectedLabels = intent.getStringArrayListExtra("LABELS")!!
        } catch (t: Throwable) {
            AlertDialog.Builder(this, R.style.dialogTheme)
                    .apply {
                        setTitle(R.string.dialog_load_labels_error_title)
                        setMessage(R.string.dialog_load_labels_error_message)
                        setPositiveButton(R.string.dialog_ok, FinishActivityClickListener(this@LabelSelectActivity))
                        setCancelable(false)
                    }
                    .create().show()
        }
        // A recreated activity keeps the choices saved in onSaveInstanceState.
        savedInstanceState?.getStringArrayList("LABELS")?.let { selectedLabels = it }

        // Initialize toolbar
        (findViewById<View>(R.id.toolbar) as Toolbar).apply {
            this@LabelSelectActivity.setSupportActionBar(this)
            setNavigationIcon(R.drawable.ic_arrow_left)
            // Type 0 routes the toolbar arrow through onBackPressed, so it returns the same result
            // as the back key.
            setNavigationOnClickListener(ActionClickListener(0, this@LabelSelectActivity))
        }

        viewModel = (application as SongNoteApplication).labelSelectActivityViewModel
        addButton = findViewById<FloatingActionButton>(R.id.add_btn)
                .apply {
                    setOnClickListener(ActionClickListener(1, this@LabelSelectActivity))
                }

        // A placeholder only; refreshList swaps in a new adapter each time.
        adapter = LabelSelectAdapter(arrayListOf())
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                .apply {
                    adapter = this@LabelSelectActivity.adapter
                    layoutManager = LinearLayoutManager(applicationContext)
                    isNestedScrollingEnabled = true
                }
        emptyState = findViewById<EmptyState>(R.id.emptyState)

        setTitle(R.string.labels)

        // Initialize Create New Label dialog
        AlertDialog.Builder(this, R.style.dialogTheme)
                .apply {
                    setView(R.layout.input_dialog)
                    setTitle(R.string.create_new_label)
                    // The listener is null here. showCreateLabelDialog sets the button's click
                    // listener after show, so a click only inserts and the dialog stays open until
                    // a result arrives.
                    setPositiveButton(R.string.dialog_create, null)
                    setNegativeButton(R.string.dialog_cancel, DialogInterface.OnClickListener { _, _ ->
                        nameEditText?.let {
                            applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE).let { imm ->
                                (imm as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
                            }
                        }
                        createDialogText = ""
                    })
                }
                .create().also {
                    createLabelDialog = it
                }

        var wasCreateDialogShowing = false
        if (savedInstanceState != null) {
            wasCreateDialogShowing = savedInstanceState.getBoolean("CREATE_DIALOG_SHOWING", false)
            createDialogText = savedInstanceState.getString("CREATE_DIALOG_TEXT", "")
        }
        // Runs after createDialogText is restored, because showCreateLabelDialog puts that text
        // back into the field.
        if (wasCreateDialogShowing) {
            showCreateLabelDialog()
        }
    }

    override fun onBackPressed() {
        saveSelectedLabels()

        // Replaces the activity's intent with a fresh result intent that carries the current
        // selection.
        intent = Intent()
        intent.run {
            putStringArrayListExtra("LABELS", selectedLabels)
            setResult(Activity.RESULT_OK, this)
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // clear disposes both subscriptions but keeps the container usable for the next onResume.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        emptyState.update(recyclerView, true)

        disposables.add(viewModel.labelDataModel.getAllLabels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<RealmResults<Label>> { names ->
                    // Labels deleted upstream leave the map.
                    labelsByName.keys.retainAll(names.map { it.name }.toSet())
                    // A label seen earlier keeps its holder, so a new emission does not reset its
                    // tick.
                    for (name in names) {
                        // Existing holders are kept so their flag survives a new list.
                        if (!labelsByName.containsKey(name.name)) {
                            labelsByName[name.name] = ValueHolder(name, false)
                        }
                    }

                    // Only on the first emission are all flags reset and the passed-in names
                    // ticked. Names missing from the list are ignored. For example, with selection
                    // [a, x] and labels a and b, only a is ticked, and x drops out at the next
                    // save.
                    if (!labelsInitialized) {
                        labelsByName.values.forEach { it.flag = false }
                        selectedLabels.forEach { name -> labelsByName[name]?.flag = true }
                        labelsInitialized = true
                    }
                    refreshList()
                }))

        disposables.add(viewModel.labelDataModel.observeResults()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<LabelResult<String>> { event ->
                    val result = event
                    // Only CREATE results are handled. The list refreshes for them even when the
                    // dialog is not showing.
                    if (result.state == LabelOperation.CREATE) {
                        if (createLabelDialog.isShowing) {
                            val error = result.error
                            if (error != null) {
                                // The error is turned into a string resource shown under the
                                // field, and the dialog stays open so the user can edit the name.
                                val messageId = viewModel.labelDataModel.toErrorCode(error)
                                inputLayout?.error = getString(messageId)
                            } else {
                                nameEditText?.let {
                                    applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE).let { imm ->
                                        (imm as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
                                    }
                                }
                                Snackbar.make(recyclerView, getString(R.string.added_label, result.value), Snackbar.LENGTH_SHORT).show()
                                createLabelDialog.dismiss()
                                createDialogText = ""
                                // Ticks the new label only if the label list has already delivered
                                // it. If its holder is not yet in the map, the label arrives
                                // unticked.
                                labelsByName.filterKeys { it == result.value }
                                        .forEach { it.value.flag = true }
                            }
                        }
                        refreshList()
                    }
                }))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Syncs the flags into selectedLabels before they are written out.
        saveSelectedLabels()

        outState.putStringArrayList("LABELS", selectedLabels)

        // The dialog's visibility and text are saved so onCreate can reopen it with the same
        // input.
        outState.putBoolean("CREATE_DIALOG_SHOWING", createLabelDialog.isShowing)
        if (createLabelDialog.isShowing) {
            val inputText = createLabelDialog.findViewById<EditText>(R.id.input_text)
            inputText?.let {
                outState.putString("CREATE_DIALOG_TEXT", it.text.toString())
            }
        }
        // Closes the dialog whenever state is saved, even if the activity is not recreated. cancel
        // does not run the Cancel button's listener, so createDialogText is kept.
        createLabelDialog.cancel()
    }

    private fun showCreateLabelDialog() {
        createLabelDialog.show()

        // A null field means this is the first show. The button and views exist only once the
        // dialog has been shown, so they are looked up here, once.
        if (nameEditText == null) {
            createButton = createLabelDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            createButton?.setOnClickListener {
                nameEditText?.let { et ->
                    createDialogText = et.text.toString()

                    // The outcome comes back through the observeResults subscription set up in
                    // onResume.
                    viewModel.labelDataModel.insertLabel(createDialogText)
                }
            }
            nameEditText = createLabelDialog.findViewById(R.id.input_text)
            inputLayout = createLabelDialog.findViewById(R.id.input_layout)

            nameEditText?.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        // The keyboard's Done action behaves like pressing Create.
                        createButton?.performClick()
                        true
                    }
                    else -> false
                }
            }
        }

        nameEditText?.let { et ->
            inputLayout?.let { il ->
                et.setText(createDialogText)
                et.requestFocusFromTouch()
                et.setSelection(createDialogText.length)

                // Clears any error left from an earlier failed attempt.
                il.error = ""

                // Forces the soft keyboard open for the focused field.
                applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE).let { imm ->
                    (imm as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                }
            }
        }

    }

    private fun saveSelectedLabels() {
        // Before the first labels arrive, the selection passed in is still the current one.
        if (!labelsInitialized) {
            // Returning early keeps the passed-in selection instead of replacing it with an empty
            // list.
            return
        }
        selectedLabels.clear()

        // Names are added in HashMap iteration order, not in the order shown in the list.
        labelsByName.filter { (_, v) -> v.flag }
                .forEach { (_, v) ->
                    selectedLabels.add(v.value.name)
                }
    }

    private fun refreshList() {
        val sortedLabels = ArrayList(labelsByName.values)

        // The list is rebuilt in comparator order and given a new adapter on every change, rather
        // than notifying the old one.
        sortedLabels.sortWith(LabelValueComparator())
        val newAdapter = LabelSelectAdapter(sortedLabels)
        adapter = newAdapter
        recyclerView.adapter = newAdapter

        // The last argument tells the empty state whether there are no labels at all.
        emptyState.update(recyclerView, false, labelsByName.isEmpty())
    }

    /**
     * type picks the action: 0 goes back and 1 opens the create dialog. Any other value throws,
     * and target must be this activity for the casts to succeed.
     */
    private inner class ActionClickListener(private val type: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(view: View) {
            when (type) {
                0 -> (target as LabelSelectActivity).onBackPressed()
                1 -> (target as LabelSelectActivity).showCreateLabelDialog()
                else -> throw NullPointerException()
            }
        }
    }
}
