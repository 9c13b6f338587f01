/*
 * Hosts the jalrino view and wires the fretboard, joystick, notes touch, bend bar, bottom bar and
 * info button listeners to itself in onViewCreated. Those listeners work through its public
 * fields: they move cursor, read and set fretPending and selectedBendSymbol, and call
 * moveInsertionColumn, which keeps one column open for new notes. Edits mark the jalrino dirty
 * through the optional SaveStateTracker. Results of the info editor are merged into the jalrino in
 * onActivityResult. The cursor and insertion column go into the saved state and are restored at
 * the end of onViewCreated.
 */
package app.jalrino.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.bravevel.support.SaveStateTracker;
import app.bravevel.support.ScrollDirectionTouchListener;
import app.bravevel.support.ScrollUtils;
import app.talmevel.state.CoordinatorProvider;
import app.ui.jalrino.JalrinoCallback;

import com.welbeto.songnote.R;
import com.welbeto.songnote.components.jalrino.JalrinoNotesView;
import com.welbeto.songnote.components.jalrino.JalrinoView;
import com.welbeto.songnote.components.jalrino.controllers.BendIntensityBar;
import com.welbeto.songnote.components.jalrino.controllers.BottomBar;
import com.welbeto.songnote.components.jalrino.controllers.Fretboard;
import com.welbeto.songnote.components.jalrino.controllers.JoystickButtons;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Jalrino;
import com.welbeto.songnote.model.JalrinoNotation;

/**
 * Jalrino editor screen. It keeps the cursor and an insertion column in sync with the notation
 * and saves them across recreation.
 */
public class JalrinoEditorFragment extends Fragment implements CoordinatorProvider {
    /**
     * Returned by getCoordinatorLayout to satisfy CoordinatorProvider.
     */
    public CoordinatorLayout coordinatorLayout;
    /**
     * May be null, so every edit path checks it before calling setDirty(true).
     */
    public SaveStateTracker jalrinoChangeCallback;
    /**
     * In pixels: minus the toolbar height plus 10 dp. Scroll targets subtract it, so a guide lands
     * just below the toolbar. For example, a toolbar of 112 px at density 2.0 gives -112 + 20 =
     * -92.
     */
    public int toolbarOffset;
    public JalrinoView jalrinoView;
    public NestedScrollView scrollView;
    /**
     * This is the view's own cursor object, taken in onViewCreated. Listeners move it directly,
     * and the view reports each move back through the cursor-change callback.
     */
    public JalrinoNotesView.Cursor cursor;
    /**
     * -1 means not yet computed. scrollToCursor computes it from the current guide only in that
     * case, and GuideChangeListener replaces it when the guide changes.
     */
    public int scrollTarget = -1;
    public Fretboard fretboard;
    public JoystickButtons joystickButtons;
    public RelativeLayout controllersContainer;
    public BendIntensityBar bendIntensityBar;
    /**
     * While this is null, BendIntensityChangeListener does nothing. hideBendBar resets it.
     */
    public JalrinoNotation.Symbol selectedBendSymbol = null;
    public LinearLayout bendIntensityContainer;
    public BottomBar bottomBar;
    /**
     * When this is set before the view exists, onViewCreated loads its jalrino and prepares the
     * insertion column.
     */
    public Idea idea;
    /**
     * This variable tracks the column where the insertion cursor is
     */
    public int insertionColumn = 0;
    /**
     * True if the fret was last just edited with {@link Fretboard.FretboardKey#INSERT} pressed
     */
    public boolean fretPending = true;

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        // Request code 1 matches EditInfoClickListener. Cancelled or other results are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String title = data.getStringExtra("TITLE");
            String subtitle = data.getStringExtra("SUBTITLE");
            String artist = data.getStringExtra("ARTIST");
            String comment = data.getStringExtra("COMMENT");
            String tuning = data.getStringExtra("TUNING");
            // Missing extras fall back to the lowest tempo, the default strings and capo. Null text
            // extras leave the current values in place.
            int tempo = data.getIntExtra("TEMPO", Jalrino.MIN_BPM);
            int numberOfStrings = data.getIntExtra("NUMBER_OF_STRINGS", Jalrino.DEFAULT_NUMBER_OF_STRINGS);
            int capo = data.getIntExtra("CAPO", Jalrino.DEFAULT_CAPO_FRET);
            Jalrino jalrino = jalrinoView.getJalrino();
            if (title != null) {
                jalrino.title = title;
            }

            if (subtitle != null) {
                jalrino.subtitle = subtitle;
            }

            if (artist != null) {
                jalrino.artist = artist;
            }

            if (comment != null) {
                jalrino.comment = comment;
            }

            if (tuning != null) {
                jalrino.tuning = tuning;
            }

            jalrino.setBpm(tempo);
            jalrino.setNumberOfStrings(numberOfStrings);
            jalrino.setCapo(capo);
            // The jalrino is set again so the view picks up the new string count; that sends the
            // cursor to (0,0), so it is put back where it was.
            int cursorColumn = cursor.column;
            int cursorString = cursor.string;
            jalrinoView.setJalrino(jalrino);
            cursor.moveTo(cursorColumn, cursorString);
            // When the string count shrank below the old cursor string, the cursor is clamped to
            // the last string. For example, string 5 with 4 strings left becomes string 3.
            if (cursorString > jalrino.getNumberOfStrings() - 1) {
                int column = cursor.column;
                int lastString = jalrino.getNumberOfStrings() - 1;
                cursor.moveToColumn(column);
                cursor.moveToString(lastString);
            }

            if (jalrinoChangeCallback != null) {
                jalrinoChangeCallback.setDirty(true);
            }

            // Debug log of the received values. Null text extras appear as "null" here even though
            // they were not applied.
            String tag = JalrinoEditorFragment.class.getSimpleName();
            String message = title + " " +
                    subtitle + " " +
                    artist + " " +
                    comment + " " +
                    tuning + " " +
                    tempo + " " +
                    numberOfStrings + " " +
                    capo;
            Log.d(tag, message);
            // Shows the action bar again, since scrollToCursor hides it.
            ScrollUtils.showActionBar((AppCompatActivity) this.getActivity());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_edit_jalrino, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read at the end of onViewCreated.
        outState.putInt("CURSOR STRING", cursor.string);
        outState.putInt("CURSOR COLUMN", cursor.column);
        outState.putInt("INSERTION COLUMN IDX", insertionColumn);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        // The value is worked out once per view. It is used by scrollToCursor and
        // GuideChangeListener.
        toolbarOffset = -(int) getResources().getDimension(R.dimen.toolbar_height) +
                (int) (getResources().getDisplayMetrics().density * 10.0F);
        jalrinoView = view.findViewById(R.id.jalrino_view);
        scrollView = view.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new ScrollDirectionTouchListener(scrollView, (AppCompatActivity) this.getActivity()));
        scrollView.setSmoothScrollingEnabled(true);
        // The cursor must be taken before the jalrino is set or the saved state is restored, since
        // both steps use it.
        cursor = jalrinoView.getCursor();
        // Without an idea here, a jalrino set later needs refreshViews to prepare the insertion
        // column and the controls.
        if (idea != null && jalrinoView != null) {
            jalrinoView.setJalrino(idea.getJalrino());
            resetInsertionColumn();
        }

        fretboard = view.findViewById(R.id.fretboard);
        fretboard.setOnFretboardActionListener(new FretboardActionListener(this));
        joystickButtons = view.findViewById(R.id.joystick_btn);
        joystickButtons.setOnJoystickClickListener(new JoystickClickListener(this));
        jalrinoView.setOnGuideChangeListener(new GuideChangeListener(this));
        controllersContainer = view.findViewById(R.id.controllers_container);
        // Notes touches pass through JalrinoTouchListener, which lets releases over the
        // controllers fall through instead of moving the cursor.
        jalrinoView.getJalrinoNotesView().setOnTouchListener(new JalrinoTouchListener(this));
        bendIntensityBar = view.findViewById(R.id.bend_intensity_bar);
        // The bend bar starts hidden with no bend symbol selected.
        hideBendBar();
        bendIntensityContainer = bendIntensityBar.findViewById(R.id.linear_layout);
        bendIntensityBar.setOnBendIntensityChangeListener(new BendIntensityChangeListener(this));
        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.setOnBendBarCloseListener(new BendBarCloseListener(this));
        bottomBar.setOnBottomBarActionListener(new BottomBarActionListener(this));
        // Every column or string change of the cursor, including the restore below, resets
        // fretPending, hides the bend bar and updates the bottom bar.
        jalrinoView.getJalrinoNotesView().setOnCursorChangeListener(new JalrinoCallback() {
            @Override
            public void onColumnChange(int oldColumn, int newColumn) {
                onCursorMoved();
            }

            @Override
            public void onStringChange(int newString) {
                onCursorMoved();
            }
        });
        // Runs once, after the first layout, to pad the bottom of the jalrino by the heights of
        // the controllers and the bottom bar, so the last notes are not hidden behind them.
        fretboard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so the padding is set only once.
                fretboard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                jalrinoView.setPadding(0, 0, 0, bottomBar.getMeasuredHeight() + controllersContainer.getMeasuredHeight());
            }
        });
        jalrinoView.getEditButton().setOnClickListener(new EditInfoClickListener(this));
        // The insertion column is restored before the cursor. The column moves first, then the
        // string, and each move goes through the cursor-change callback.
        if (savedInstanceState != null) {
            int column = savedInstanceState.getInt("CURSOR COLUMN", cursor.column);
            int string = savedInstanceState.getInt("CURSOR STRING", cursor.string);
            moveInsertionColumn(savedInstanceState.getInt("INSERTION COLUMN IDX", cursor.string));
            cursor.moveToColumn(column);
            cursor.moveToString(string);
        }
    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public final void scrollToCursor() {
        // The target is computed only when unset. Once it is set, repeated calls reuse it until
        // GuideChangeListener replaces it.
        if (this.scrollTarget == -1) {
            JalrinoNotesView jalrinoNotesView = this.jalrinoView.getJalrinoNotesView();
            int currentGuideTop = jalrinoNotesView.getCurrentGuideTop();
            this.scrollTarget = jalrinoNotesView.getTop() + currentGuideTop - this.toolbarOffset;
        }

        // Scrolling is skipped when already in place. The action bar is hidden either way.
        if (this.scrollView.getScrollY() != this.scrollTarget) {
            this.scrollView.scrollTo(0, this.scrollTarget);
        }

        ((AppCompatActivity) this.getActivity()).getSupportActionBar().hide();
    }

    /**
     * GONE also takes the bar out of the layout. Clearing the symbol stops later intensity changes
     * from editing notes.
     */
    public final void hideBendBar() {
        this.bendIntensityBar.setVisibility(View.GONE);
        this.selectedBendSymbol = null;
    }

    /**
     * A new note under the cursor: the next digit starts a new fret, and the controls show the
     * note.
     */
    public final void onCursorMoved() {
        fretPending = true;
        hideBendBar();
        bottomBar.setNote(jalrinoView.getJalrino().notes.get(cursor.column, cursor.string));
    }

    /**
     * Brings the controls in step with a jalrino set after the view was built.
     */
    public final void refreshViews() {
        // The insertion column is reset first, so the bottom bar reads the note after the columns
        // have been compacted.
        resetInsertionColumn();
        onCursorMoved();
    }

    /**
     * Removes empty elements and closes the gaps in the columns, then adds a column. The insertion
     * column becomes the last index: for example, 8 columns after the add give 7.
     */
    public final void resetInsertionColumn() {
        JalrinoNotation jalrinoNotation = jalrinoView.getJalrino().notes;
        jalrinoNotation.removeEmptyElementsAndAdjustColumns();
        jalrinoNotation.addColumn();
        insertionColumn = jalrinoView.getJalrino().notes.getNumberOfColumns() - 1;
    }

    /**
     * Moves the open column to newColumn. A removeColumnIfUseless result of true counts as one
     * removed column. Moving left tries to remove both the old and the new column, and adjustment
     * starts from newColumn. Moving right tries to remove the new and the old column, shifting
     * newColumn one step left for each removal: with the insertion column at 3 and newColumn 6,
     * removing column 3 makes the target 5. Equal columns just retry the removal. The column is
     * then inserted again with an empty element, and columns are adjusted from oldColumn.
     */
    public final void moveInsertionColumn(int newColumn) {
        int oldColumn = insertionColumn;
        JalrinoNotation notation = jalrinoView.getJalrino().notes;
        if (newColumn < oldColumn) {
            notation.removeColumnIfUseless(oldColumn);
            notation.removeColumnIfUseless(newColumn);
            oldColumn = newColumn;
        } else if (newColumn > oldColumn) {
            int offset = notation.removeColumnIfUseless(newColumn) ? 1 : 0;
            newColumn -= offset;
            offset = notation.removeColumnIfUseless(insertionColumn) ? 1 : 0;
            newColumn -= offset;
        } else {
            notation.removeColumnIfUseless(newColumn);
            oldColumn = newColumn;
        }

        insertionColumn = newColumn;
        notation.addColumn(newColumn);
        JalrinoNotation.JalrinoElement element = new JalrinoNotation.JalrinoElement();
        notation.addOrReplace(insertionColumn, element);
        notation.adjustColumns(oldColumn);
        jalrinoView.notesView.refresh();
    }
}
