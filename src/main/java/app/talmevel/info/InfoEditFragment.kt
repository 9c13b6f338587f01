/*
 * Edits an idea's title, description, labels and instrument on one screen, and flags unsaved
 * changes. onViewCreated finds the views, builds the instrument bottom sheet and fills everything
 * from the idea through bindIdea and refreshLabels. Labels are chosen in LabelSelectActivity:
 * openLabelSelect sends the current names, and onActivityResult turns the returned names into
 * labels through the view model's repository and writes them to the idea. Text edits, label
 * results and instrument picks all set dirty on mustSaveStateHolder, so that tracker must be
 * assigned before the user can change anything.
 */
package app.talmevel.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.bravevel.support.SaveStateTracker
import app.bravevel.support.ScrollDirectionListener
import app.talmevel.state.CoordinatorProvider
import com.welbeto.songnote.R
import com.welbeto.songnote.SongNoteApplication
import com.welbeto.songnote.model.Idea
import com.welbeto.songnote.model.Instrument
import com.welbeto.songnote.ui.ixdevan.info.labelselect.LabelSelectActivity
import com.welbeto.songnote.ui.label.components.LabelContainer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The idea info editor.
 *
 * This fragment has all the logic to handle the idea's info.
 */
class InfoEditFragment : Fragment(), CoordinatorProvider {
  /**
   * Taken from the application object in onViewCreated, and read by onActivityResult to look up
   * labels by name.
   */
  private lateinit var viewModel: InfoEditViewModel
  /**
   * Must be assigned from outside before the first edit, because every change path writes its
   * dirty flag, and reading an unassigned lateinit throws.
   */
  lateinit var mustSaveStateHolder: SaveStateTracker

  /**
   * These view fields stay null until onViewCreated, so each use in this class goes through a safe
   * call and does nothing before then.
   */
  private var labelEditText: EditText? = null
  @JvmField var titleEditText: EditText? = null
  @JvmField var descriptionEditText: EditText? = null
  private var labelContainer: LabelContainer? = null
  /**
   * The idea being edited. If bindIdea sets it before the view exists, onViewCreated later binds
   * it to the views.
   */
  @JvmField var idea: Idea? = null
  private var coordinatorLayout: CoordinatorLayout? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_edit_info, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The cast throws unless the application is a SongNoteApplication.
    viewModel = (activity?.application as SongNoteApplication).infoEditFragmentViewModel
    coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
    titleEditText = view.findViewById(R.id.editTextTitle)
    descriptionEditText = view.findViewById(R.id.editTextDescription)
    labelEditText = view.findViewById(R.id.editTextLabel)
    labelContainer = view.findViewById(R.id.labelContainer)

    labelContainer?.setOnClickListener(View.OnClickListener { openLabelSelect() })
    labelEditText?.setOnClickListener(View.OnClickListener { openLabelSelect() })

    // The sheet view is inflated with no parent. activity!! below throws if the fragment is not
    // attached.
    val inflater = this.activity?.layoutInflater
    instrumentSheetView = inflater?.inflate(R.layout.fragment_instrument_bottom_sheet, null)
    instrumentDialog = BottomSheetDialog(activity!!)
    instrumentSheetView?.let { instrumentDialog?.setContentView(it) }

    // Each time the sheet opens it is forced to the collapsed state. design_bottom_sheet is the
    // frame that Material's BottomSheetDialog wraps its content in.
    instrumentDialog?.setOnShowListener {
      val dialog = it as BottomSheetDialog
      val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) as FrameLayout
      BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_COLLAPSED
    }

    val guitarButton = instrumentSheetView?.findViewById<ImageButton>(R.id.guitar_btn)
    val acousticGuitarButton = instrumentSheetView?.findViewById<ImageButton>(R.id.acoustic_guitar_btn)
    val bassButton = instrumentSheetView?.findViewById<ImageButton>(R.id.bass_btn)
    val ukuleleButton = instrumentSheetView?.findViewById<ImageButton>(R.id.ukulele_btn)
    val banjoButton = instrumentSheetView?.findViewById<ImageButton>(R.id.banjo_btn)
    val voiceButton = instrumentSheetView?.findViewById<ImageButton>(R.id.voice_btn)
    val otherButton = instrumentSheetView?.findViewById<ImageButton>(R.id.other_btn)

    // Each picker button maps to one instrument. A button that is not found is null and simply
    // gets no listener.
    bindInstrumentButton(guitarButton, Instrument.GUITAR)
    bindInstrumentButton(acousticGuitarButton, Instrument.ACOUSTIC_GUITAR)
    bindInstrumentButton(bassButton, Instrument.BASS)
    bindInstrumentButton(ukuleleButton, Instrument.UKULELE)
    bindInstrumentButton(banjoButton, Instrument.BANJO)
    bindInstrumentButton(voiceButton, Instrument.VOICE)
    bindInstrumentButton(otherButton, Instrument.OTHER)

    instrumentButton = view?.findViewById(R.id.instrument_btn)
    instrumentButton?.setOnClickListener {
      instrumentDialog?.show()
    }

    // Calls bindIdea again so that an idea set before the views existed now reaches them.
    // refreshLabels then decides which label view shows.
    this.bindIdea(idea)
    this.refreshLabels()

    val scrollView = view.findViewById<NestedScrollView>(R.id.scrollView)
    scrollView.setOnScrollChangeListener(ScrollDirectionListener(activity as AppCompatActivity?))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Request code 1 matches openLabelSelect. Cancelled results and results without data leave the
    // labels untouched.
    if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
      // A result without the LABELS extra becomes an empty list, which clears the idea's labels.
      val newNames = data.getStringArrayListExtra("LABELS") ?: ArrayList()

      val newLabels = viewModel.labelDataModel.getLabelsByNames(newNames)

      idea?.setLabels(newLabels)
      this.refreshLabels()
      mustSaveStateHolder.dirty = true
    }
  }

  /**
   * Returns null before onViewCreated.
   */
  override fun getCoordinatorLayout(): CoordinatorLayout? {
    return this.coordinatorLayout
  }

  /**
   * Shows the plain label field only when the idea has zero labels, and otherwise shows the label
   * container. Example: with no idea bound the comparison is null == true, which is false, so the
   * else branch shows an empty container instead of the field.
   */
  private fun refreshLabels() {
    if (idea?.labels?.isEmpty() == true) {
      labelEditText?.visibility = View.VISIBLE
      labelContainer?.visibility = View.GONE
    } else {
      labelEditText?.visibility = View.GONE
      labelContainer?.visibility = View.VISIBLE
    }

    // toList hands the container a new list, and a null idea gives it an empty one.
    this.labelContainer?.labels = idea?.labels?.toList() ?: ArrayList()
  }

  private fun openLabelSelect() {
    val intent = Intent(context, LabelSelectActivity::class.java)
    // CLEAR_TOP together with SINGLE_TOP reuses a LabelSelectActivity already in the task instead
    // of stacking a second one.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    // The current label names go out under the same LABELS key that onActivityResult reads back.
    val labelsString = ArrayList<String>(idea?.labels?.size ?: 0)
    idea?.labels?.map { label -> labelsString.add(label.name) }
    intent.putStringArrayListExtra("LABELS", labelsString)
    this.startActivityForResult(intent, 1)
  }

  /**
   * Has no effect until onViewCreated has found the button.
   */
  fun hideInstrumentButton() {
    instrumentButton?.hide()
  }

  /**
   * Binds the instrument button to the instrument
   *
   * @param instrumentButton The instrument's button in the picker
   * @param instrument The instrument selected by the button
   */
  private fun bindInstrumentButton(instrumentButton: View?, instrument: Instrument) {
    // A pick closes the sheet and updates the floating button's icon even with no idea bound. The
    // idea and the dirty flag change only when an idea exists.
    instrumentButton?.setOnClickListener {
      instrumentDialog?.dismiss()
      this.instrumentButton?.setImageResource(Instrument.getImageResource(instrument))
      this.idea?.let {
        it.setInstrument(instrument)
        mustSaveStateHolder.dirty = true
      }
    }
  }

  @JvmField var instrumentButton: FloatingActionButton? = null
  private var instrumentDialog: BottomSheetDialog? = null
  private var instrumentSheetView: View? = null

  /**
   * Binds the associated idea.
   *
   * @param idea The idea to be bound.
   */
  fun bindIdea(idea: Idea?) {
    // The idea is stored first, so a call made before onViewCreated is kept and applied once the
    // views exist.
    this.idea = idea

    if (idea != null) {
      // setText notifies attached text watchers, so binding while the fragment is resumed also
      // marks the tracker dirty.
      titleEditText?.setText(idea.title)
      this.labelContainer?.labels = idea.labels
      descriptionEditText?.setText(idea.description)
      instrumentButton?.setImageResource(Instrument.getImageResource(idea.getInstrument()))
      this.refreshLabels()
    }
  }

  override fun onPause() {
    super.onPause()

    // The watcher is attached only between onResume and onPause, so text set during onViewCreated
    // does not count as an edit.
    titleEditText?.removeTextChangedListener(labelTextWatcher)
    descriptionEditText?.removeTextChangedListener(labelTextWatcher)
  }

  override fun onResume() {
    super.onResume()

    titleEditText?.addTextChangedListener(labelTextWatcher)
    descriptionEditText?.addTextChangedListener(labelTextWatcher)
  }

  /**
   * Any change to the title or the description marks the tracker dirty. The two other callbacks do
   * nothing.
   */
  private val labelTextWatcher = object : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
      mustSaveStateHolder.dirty = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
