/*
 * Handles a click on one symbol button in the bottom bar of the notes editor. Plain symbols and
 * modifiers are toggled on the note under the editor cursor; the note is then passed back to the
 * bottom bar and the editor is marked dirty. Bend buttons instead select or clear the fragment's
 * selected bend type and show that type's intensity on the intensity bar. They place the bar over
 * the clicked button, or hide it when the selection is cleared. Each click with an action listener
 * ends by refreshing the notes view and scrolling to the cursor.
 */
package app.ui.jalrino.controllers;

import android.view.View;
import android.widget.FrameLayout;

import app.bravevel.support.SaveStateTracker;
import app.jalrino.editor.BottomBarActionListener;
import app.jalrino.editor.JalrinoEditorFragment;

import com.welbeto.songnote.components.jalrino.JalrinoNotesView;
import com.welbeto.songnote.components.jalrino.controllers.BendIntensityBar;
import com.welbeto.songnote.components.jalrino.controllers.BottomBar;
import com.welbeto.songnote.model.JalrinoNotation;

public class BottomBarSymbolClickListener implements View.OnClickListener {

    public final BottomBar bottomBar;
    /**
     * The action this button stands for; it picks the branch of the switch below.
     */
    public final BottomBar.BottomBarAction symbol;
    /**
     * The clicked button itself, whose width and x place the intensity bar; the onClick parameter
     * shadows it, hence this.view.
     */
    public final View view;

    public BottomBarSymbolClickListener(BottomBar bottomBar, BottomBar.BottomBarAction symbol, View view) {
        this.bottomBar = bottomBar;
        this.symbol = symbol;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // A null actionListener makes the click do nothing; a non-null one must be a
        // BottomBarActionListener, as the cast assumes.
        if (bottomBar.actionListener != null) {
            JalrinoEditorFragment fragment = ((BottomBarActionListener) bottomBar.actionListener).fragment;
            JalrinoNotesView.Cursor cursor = fragment.cursor;
            // The cursor's string serves as the row for every note lookup and toggle below.
            int column = cursor.column;
            int row = cursor.string;
            switch (symbol) {
                // Each of these cases toggles the matching symbol on the cell under the cursor.
                case LEGATO:
                    fragment.jalrinoView.getJalrino().notes.toggleSymbol(column, row, JalrinoNotation.Symbol.LEGATO);
                    break;
                case PRE_SLIDE_UP:
                    fragment.jalrinoView.getJalrino().notes.toggleSymbol(column, row, JalrinoNotation.Symbol.PRE_SLIDE_UP);
                    break;
                case PRE_SLIDE_DOWN:
                    fragment.jalrinoView.getJalrino().notes.toggleSymbol(column, row, JalrinoNotation.Symbol.PRE_SLIDE_DOWN);
                    break;
                case SLIDE_UP:
                    fragment.jalrinoView.getJalrino().notes.toggleSymbol(column, row, JalrinoNotation.Symbol.SLIDE_UP);
                    break;
                case SLIDE_DOWN:
                    fragment.jalrinoView.getJalrino().notes.toggleSymbol(column, row, JalrinoNotation.Symbol.SLIDE_DOWN);
                    break;
                // The bend buttons do not touch the note.
                case PRE_BEND:
                    // Bend symbols are only selected here; they are applied with an intensity later
                    if (fragment.selectedBendSymbol != JalrinoNotation.Symbol.PRE_BEND) {
                        // A different bend type replaces the selection; clicking the selected type
                        // again sets it to null, which hides the intensity bar further down.
                        fragment.selectedBendSymbol = JalrinoNotation.Symbol.PRE_BEND;
                    } else {
                        fragment.selectedBendSymbol = null;
                    }
                    break;
                case PRE_BEND_RELEASE:
                    if (fragment.selectedBendSymbol != JalrinoNotation.Symbol.PRE_BEND_RELEASE) {
                        fragment.selectedBendSymbol = JalrinoNotation.Symbol.PRE_BEND_RELEASE;
                    } else {
                        fragment.selectedBendSymbol = null;
                    }
                    break;
                case BEND:
                    if (fragment.selectedBendSymbol != JalrinoNotation.Symbol.BEND) {
                        fragment.selectedBendSymbol = JalrinoNotation.Symbol.BEND;
                    } else {
                        fragment.selectedBendSymbol = null;
                    }
                    break;
                case BEND_RELEASE:
                    if (fragment.selectedBendSymbol != JalrinoNotation.Symbol.BEND_RELEASE) {
                        fragment.selectedBendSymbol = JalrinoNotation.Symbol.BEND_RELEASE;
                    } else {
                        fragment.selectedBendSymbol = null;
                    }
                    break;
                // Modifiers go through toggleModifier, kept apart from the symbols toggled above.
                case HARMONIC:
                    fragment.jalrinoView.getJalrino().notes.toggleModifier(column, row, JalrinoNotation.Modifier.HARMONIC);
                    break;
                case VIBRATO:
                    fragment.jalrinoView.getJalrino().notes.toggleModifier(column, row, JalrinoNotation.Modifier.VIBRATO);
                    break;
                case PALM_MUTE:
                    fragment.jalrinoView.getJalrino().notes.toggleModifier(column, row, JalrinoNotation.Modifier.PALM_MUTE);
                    break;
                case TAPPING:
                    fragment.jalrinoView.getJalrino().notes.toggleModifier(column, row, JalrinoNotation.Modifier.TAPPING);
                    break;
                // Any other action changes nothing here, yet still reaches the setNote, dirty
                // flag, refresh and scroll steps below.
                default:
                    break;
            }
            // Set only for the four bend actions; it keeps a bend selection from marking the
            // editor dirty.
            boolean isBend = false;
            if (symbol == BottomBar.BottomBarAction.PRE_BEND || symbol == BottomBar.BottomBarAction.PRE_BEND_RELEASE
                    || symbol == BottomBar.BottomBarAction.BEND || symbol == BottomBar.BottomBarAction.BEND_RELEASE) {
                // The cell may be empty, which gives null and no active intensity button.
                JalrinoNotation.JalrinoElement element = fragment.jalrinoView.getJalrino().notes.get(column, row);
                if (element != null) {
                    // Only show the intensity of the bend type that was clicked
                    JalrinoNotation.Symbol elementSymbol = element.getSymbol();
                    if (elementSymbol == JalrinoNotation.Symbol.BEND && symbol != BottomBar.BottomBarAction.BEND
                            || elementSymbol == JalrinoNotation.Symbol.PRE_BEND && symbol != BottomBar.BottomBarAction.PRE_BEND
                            || elementSymbol == JalrinoNotation.Symbol.BEND_RELEASE && symbol != BottomBar.BottomBarAction.BEND_RELEASE
                            || elementSymbol == JalrinoNotation.Symbol.PRE_BEND_RELEASE && symbol != BottomBar.BottomBarAction.PRE_BEND_RELEASE) {
                        // Example: the cell holds BEND and PRE_BEND was clicked, so the element is
                        // dropped and no intensity is shown.
                        element = null;
                    }
                }
                BendIntensityBar bendIntensityBar = fragment.bendIntensityBar;
                if (element == null) {
                    bendIntensityBar.setActiveButton(null);
                } else {
                    bendIntensityBar.setActiveButton(element.getBendIntensity());
                }
                // selectedBendSymbol was just toggled above, so null here means the same bend
                // button was clicked twice.
                if (fragment.selectedBendSymbol != null) {
                    // Align the intensity bar with the clicked button
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.bendIntensityContainer.getLayoutParams();
                    int width = this.view.getWidth();
                    int paddedWidth = fragment.bendIntensityContainer.getPaddingLeft() + width;
                    // The container gets the button's width plus both paddings, and the bar's x
                    // moves left by the left padding: a 120-wide button at x 300 with 8-pixel
                    // paddings gives width 136 and x 292.
                    int totalWidth = fragment.bendIntensityContainer.getPaddingRight() + paddedWidth;
                    float x = this.view.getX() - fragment.bendIntensityContainer.getPaddingLeft();
                    // Layout params are set only when the width changes, since setLayoutParams
                    // requests a new layout.
                    if (layoutParams.width != totalWidth) {
                        layoutParams.width = totalWidth;
                        fragment.bendIntensityContainer.setLayoutParams(layoutParams);
                    }
                    fragment.bendIntensityBar.setX(x);
                    fragment.bendIntensityBar.setVisibility(View.VISIBLE);
                } else {
                    fragment.hideBendBar();
                }
                isBend = true;
            }
            if (!isBend) {
                // The bottom bar gets the cell after the toggle, which is null for an empty cell.
                fragment.bottomBar.setNote(fragment.jalrinoView.getJalrino().notes.get(column, row));
                SaveStateTracker saveStateTracker = fragment.jalrinoChangeCallback;
                // The change tracker may be null, and then no dirty flag is set.
                if (saveStateTracker != null) {
                    saveStateTracker.setDirty(true);
                }
            }
            // Refresh and scroll run after every state change above, for bend and non-bend actions
            // alike.
            fragment.jalrinoView.notesView.refresh();
            fragment.scrollToCursor();
        }
    }
}
