/*
 * Drives the tablature editor tab of TalmeVelActivity by clicking its fretboard keys, joystick,
 * bottom bar and bend bar. Results from the info editor are fed straight to onActivityResult. Each
 * test opens a fresh activity on page 2 of the pager and idles the looper for 500 ms so the
 * fragment is laid out. press and action find buttons by enum ordinal, so the button arrays must
 * follow enum order. fret turns an empty cell into NO_FRET, so cells that were never written and
 * cells that were cleared compare the same.
 */
package app.jalrino.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.label.adapter.LabelFragmentTest;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.components.jalrino.JalrinoNotesView;
import com.welbeto.songnote.components.jalrino.controllers.BottomBar.BottomBarAction;
import com.welbeto.songnote.components.jalrino.controllers.Fretboard.FretboardKey;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Jalrino;
import com.welbeto.songnote.model.JalrinoNotation;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;
import com.welbeto.songnote.ui.ixdevan.jalrino.EditJalrinoInfoActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class JalrinoEditorFragmentTest {
    private SongNoteApplication app;
    private TalmeVelActivity activity;
    private JalrinoEditorFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        LabelFragmentTest.emptySnackbarQueue();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(new Intent(app, TalmeVelActivity.class));
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(TalmeVelActivity.class, intent).setup().get();
        // Page 2 holds the tablature editor, and the fragment is read only after idling.
        activity.viewPager.setCurrentItem(2);
        idle();
        fragment = activity.jalrinoFragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void press(FretboardKey... keys) {
        for (FretboardKey key : keys) {
            // keys is indexed by ordinal, so its order must match FretboardKey.
            fragment.fretboard.keys[key.ordinal()].performClick();
        }
    }

    private void action(BottomBarAction action) {
        fragment.bottomBar.actionButtons[action.ordinal()].performClick();
    }

    private JalrinoNotation notes() {
        return fragment.jalrinoView.getJalrino().notes;
    }

    private int fret(int column, int string) {
        JalrinoNotation.JalrinoElement element = notes().get(column, string);
        // A cell that was never written returns null.
        return element == null ? JalrinoNotation.JalrinoElement.NO_FRET : element.getFret();
    }

    @Test
    public void digitsBuildTheFretAtTheCursor() {
        press(FretboardKey.FRET_5);
        assertEquals(5, fret(0, 0));
        // Typing a fret moves the insertion column past the note, from 0 to 1.
        assertEquals(1, fragment.insertionColumn);
        assertTrue(activity.viewModel.saveStateHolder.getDirty());

        press(FretboardKey.FRET_2);
        // A second digit extends the fret: 5 * 10 + 2 = 52.
        assertEquals(52, fret(0, 0));
        press(FretboardKey.FRET_3);
        // A third digit is refused, so the fret stays 52.
        assertEquals(52, fret(0, 0));
        press(FretboardKey.BACKSPACE);
        // Backspace drops the last digit, taking 52 back to 5, and a second backspace clears the
        // cell.
        assertEquals(5, fret(0, 0));
        press(FretboardKey.BACKSPACE);
        assertEquals(JalrinoNotation.JalrinoElement.NO_FRET, fret(0, 0));
        press(FretboardKey.FRET_X);
        assertEquals(JalrinoNotation.JalrinoElement.X_FRET, fret(0, 0));
    }

    @Test
    public void insertModeOpensAColumnAtTheCursor() {
        press(FretboardKey.FRET_5);
        // Puts 5 in column 0 and 7 in column 1, then returns to column 0.
        fragment.cursor.moveToColumn(1);
        press(FretboardKey.FRET_7);
        fragment.cursor.moveToColumn(0);

        press(FretboardKey.INSERT);
        assertTrue(fragment.fretboard.isInserting());
        assertTrue(fragment.fretboard.keys[FretboardKey.INSERT.ordinal()].isSelected());
        press(FretboardKey.FRET_3);

        // Insert mode shifts the existing notes right, so 5 and 7 move to columns 1 and 2.
        assertEquals(3, fret(0, 0));
        assertEquals(5, fret(1, 0));
        assertEquals(7, fret(2, 0));

        press(FretboardKey.INSERT);
        assertFalse(fragment.fretboard.isInserting());
        // Leaving insert mode puts the insertion column on the last column.
        assertEquals(notes().getNumberOfColumns() - 1, fragment.insertionColumn);
    }

    @Test
    public void theJoystickAndTouchesMoveTheCursor() {
        press(FretboardKey.FRET_5);
        // In this test, child 2 adds a column, child 3 adds a string, child 1 lowers the string
        // and child 0 lowers the column. Two presses of child 1 from string 1 end on 0, so the
        // string does not go below 0.
        fragment.joystickButtons.getChildAt(2).performClick();
        assertEquals(1, fragment.cursor.column);
        fragment.joystickButtons.getChildAt(3).performClick();
        assertEquals(1, fragment.cursor.string);
        fragment.joystickButtons.getChildAt(1).performClick();
        fragment.joystickButtons.getChildAt(1).performClick();
        assertEquals(0, fragment.cursor.string);
        fragment.joystickButtons.getChildAt(0).performClick();
        assertEquals(0, fragment.cursor.column);

        // Moving to another note starts a new fret there.
        press(FretboardKey.FRET_3);
        // The 3 replaces the 5 rather than making 53.
        assertEquals(3, fret(0, 0));

        JalrinoNotesView notesView = fragment.jalrinoView.getJalrinoNotesView();
        JalrinoNotesView.Guide guide = notesView.guides.get(0);
        // x is the middle of the second column: the view width divided by the columns that fit,
        // times 1.5.
        float x = notesView.getWidth() * 1.5f / guide.columnsFit(notesView.getWidth());
        float digitHeight = guide.noteBox(0, 0, 0).height();
        float stringsTop = guide.baseline(0) - digitHeight / 2;
        // y is 3.5/6 of the way down the strings' span, inside the fourth of six strings, which is
        // index 3.
        float y = stringsTop + (digitHeight + guide.stringsHeight()) * 3.5f / 6;
        // A single ACTION_UP at that point is what moves the cursor in this test.
        notesView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(1, fragment.cursor.column);
        assertEquals(3, fragment.cursor.string);
    }

    @Test
    public void theBottomBarTogglesSymbolsModifiersAndBends() {
        press(FretboardKey.FRET_5);
        fragment.cursor.moveToColumn(0);
        fragment.bottomBar.openButton.performClick();
        idle();
        assertEquals(View.VISIBLE, fragment.bottomBar.panel.getVisibility());

        action(BottomBarAction.LEGATO);
        // Legato toggles: the first press sets it and selects its button, and the second press
        // clears it.
        assertEquals(JalrinoNotation.Symbol.LEGATO, notes().get(0, 0).getSymbol());
        assertTrue(fragment.bottomBar.actionButtons[BottomBarAction.LEGATO.ordinal()].isSelected());
        action(BottomBarAction.LEGATO);
        assertNull(notes().get(0, 0).getSymbol());
        action(BottomBarAction.SLIDE_UP);
        assertEquals(JalrinoNotation.Symbol.SLIDE_UP, notes().get(0, 0).getSymbol());
        action(BottomBarAction.HARMONIC);
        action(BottomBarAction.VIBRATO);
        assertEquals(JalrinoNotation.Modifier.VIBRATO, notes().get(0, 0).getModifier());

        action(BottomBarAction.BEND);
        assertEquals(View.VISIBLE, fragment.bendIntensityBar.getVisibility());
        fragment.bendIntensityBar.buttons[JalrinoNotation.BendIntensity.ONE_AND_A_HALF.ordinal()].performClick();
        assertEquals(JalrinoNotation.Symbol.BEND, notes().get(0, 0).getSymbol());
        assertEquals(JalrinoNotation.BendIntensity.ONE_AND_A_HALF, notes().get(0, 0).getBendIntensity());
        action(BottomBarAction.BEND);
        // Pressing BEND a second time hides the intensity bar.
        assertEquals(View.GONE, fragment.bendIntensityBar.getVisibility());

        action(BottomBarAction.PRE_BEND);
        fragment.bottomBar.closeButton.performClick();
        idle();
        assertEquals(View.GONE, fragment.bendIntensityBar.getVisibility());
        // Closing the panel while PRE_BEND is active also hides the bend bar, and the panel
        // becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, fragment.bottomBar.panel.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachBendOpensTheIntensityBarOnScreenAboveItsButton() {
        press(FretboardKey.FRET_5);
        fragment.bottomBar.openButton.performClick();
        idle();
        // Places are taken from the tab's own left edge, which is the screen's once the pager settles.
        int[] tab = new int[2];
        fragment.getView().getLocationOnScreen(tab);
        // The tab's width serves as the screen width for the bounds check, and the qualifiers fix
        // it at 360 dp.
        int screenWidth = fragment.getView().getWidth();
        for (BottomBarAction bend : new BottomBarAction[]{BottomBarAction.PRE_BEND, BottomBarAction.PRE_BEND_RELEASE,
                BottomBarAction.BEND, BottomBarAction.BEND_RELEASE}) {
            action(bend);
            idle();
            int[] button = new int[2];
            int[] bar = new int[2];
            View pressed = fragment.bottomBar.actionButtons[bend.ordinal()];
            pressed.getLocationOnScreen(button);
            fragment.bendIntensityBar.getLocationOnScreen(bar);
            // Both x values are made relative to the tab.
            button[0] -= tab[0];
            bar[0] -= tab[0];
            int barRight = bar[0] + fragment.bendIntensityBar.getWidth();
            // The bar must lie within the tab's width.
            assertTrue(bend + " bar at " + bar[0] + "-" + barRight, bar[0] >= 0 && barRight <= screenWidth);
            // The bar must also span the pressed button horizontally.
            assertTrue(bend + " over " + button[0], bar[0] <= button[0] && button[0] + pressed.getWidth() <= barRight);
            // The bar must lie wholly above the button on screen.
            assertTrue(bar[1] >= 0 && bar[1] + fragment.bendIntensityBar.getHeight() <= button[1]);
            // Pressing the same bend again closes the bar before the next one is tried.
            action(bend);
        }
    }

    @Test
    public void anInfoChangeKeepsTheCursorOnTheRemainingStrings() {
        // Writes six notes on string 0, across columns 0 to 5.
        for (int i = 0; i < 6; i++) {
            press(FretboardKey.FRET_1);
            fragment.joystickButtons.getChildAt(2).performClick();
        }
        fragment.cursor.moveTo(5, 1);
        // A result without NUMBER_OF_STRINGS leaves the cursor where it was.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("TEMPO", 90));
        assertEquals(5, fragment.cursor.column);
        assertEquals(1, fragment.cursor.string);

        fragment.cursor.moveToString(5);
        // Dropping to 4 strings pulls the cursor from string 5 to the last remaining string, 3,
        // and keeps the column.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("TEMPO", 90).putExtra("NUMBER_OF_STRINGS", 4));
        assertEquals(5, fragment.cursor.column);
        assertEquals(3, fragment.cursor.string);
    }

    @Test
    public void theViewScrollsToTheGuideOfTheCursor() {
        // Sixty notes fill enough columns for the cursor to reach a later guide.
        for (int i = 0; i < 60; i++) {
            press(FretboardKey.FRET_1);
            fragment.joystickButtons.getChildAt(2).performClick();
        }
        JalrinoNotesView notesView = fragment.jalrinoView.getJalrinoNotesView();
        assertTrue(notesView.currentGuide > 0);
        // The fragment aims at the current guide's top within the notes view, less the toolbar
        // offset, and the action bar ends up hidden.
        assertEquals(notesView.getTop() + notesView.getCurrentGuideTop() - fragment.toolbarOffset, fragment.scrollTarget);
        assertTrue(fragment.scrollView.getScrollY() > 0);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void theInfoEditorSetsTheTabsInfoWithinItsBounds() {
        fragment.jalrinoView.getEditButton().performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditJalrinoInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The edit button starts EditJalrinoInfoActivity for a result, passing the current tempo
        // of 120.
        assertEquals(120, edit.getIntExtra("TEMPO", 0));

        // The info activity is built from that same intent, and its result is handed back by hand
        // below.
        EditJalrinoInfoActivity info = Robolectric.buildActivity(EditJalrinoInfoActivity.class, edit).setup().get();
        info.titleEdit.setText("Blues in A");
        info.tuningEdit.setText("DADGAD");
        info.tempoEdit.setText("0400");
        assertEquals(270, info.tempoSeekBar.getProgress());
        // More digits than an int holds leave the bar and, on OK, the tempo as they were.
        info.tempoEdit.setText("12345678901");
        assertEquals(270, info.tempoSeekBar.getProgress());
        info.stringsCountView.setText("4");
        info.capoView.setText("20");
        shadowOf(info).clickMenuItem(R.id.action_ok);
        Intent result = shadowOf(info).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        fragment.onActivityResult(1, Activity.RESULT_OK, result);
        Jalrino jalrino = fragment.jalrinoView.getJalrino();
        assertEquals("Blues in A", jalrino.title);
        assertEquals("DADGAD", jalrino.tuning);
        assertEquals(120, jalrino.getBpm());
        assertEquals(4, jalrino.getNumberOfStrings());
        // A capo of 20 is outside the accepted range and comes back as 0.
        assertEquals(0, jalrino.getCapo());
        assertEquals("Blues in A", ((TextView) fragment.jalrinoView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, fragment.jalrinoView.headerView.getVisibility());
        assertTrue(activity.viewModel.saveStateHolder.getDirty());
    }

    @Test
    public void aTabWithATitleButNoArtistShowsItsHeader() throws Exception {
        // A fresh tab with only its title set.
        Jalrino jalrino = new Jalrino();
        jalrino.title = "Blues in A";
        fragment.jalrinoView.setJalrino(jalrino);

        assertEquals(View.VISIBLE, fragment.jalrinoView.headerView.getVisibility());
        // Once there is a header to show, the configure view is hidden.
        assertEquals(View.GONE, fragment.jalrinoView.configureView.getVisibility());
    }

    @Test
    public void savingWritesTheTabAsVersion3AndReopeningReadsItBack() throws Exception {
        press(FretboardKey.FRET_7);
        fragment.cursor.moveToString(2);
        // Digits 1 and 2 on string 2 build fret 12.
        press(FretboardKey.FRET_1, FretboardKey.FRET_2);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();

        Idea saved = app.ideaDataModel.findIdeaById(activity.currentIdea.getId());
        org.json.JSONObject json = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(saved.getJalrinoPath()).toPath())));
        // The saved file is JSON with a version field of 3.
        assertEquals(3, json.getInt("version"));
        assertTrue(saved.hasJalrino());

        // Reopening the idea loads the tab back from that file.
        open(new Intent(app, TalmeVelActivity.class).putExtra("IDEA_ID_EXTRA", saved.getId()));
        assertEquals(7, fret(0, 0));
        assertEquals(12, fret(0, 2));
    }

    @Test
    public void deletingTheTablatureStartsAFreshOne() {
        press(FretboardKey.FRET_7);
        shadowOf(activity).clickMenuItem(R.id.action_delete_jalrino);
        // Confirms the deletion through the dialog's positive button.
        activity.deleteJalrinoDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(JalrinoNotation.JalrinoElement.NO_FRET, fret(0, 0));
        // A fresh tab has a single empty column.
        assertEquals(1, notes().getNumberOfColumns());
        // The idea and the view hold the same new tab instance.
        assertTrue(activity.currentIdea.getJalrino() == fragment.jalrinoView.getJalrino());
        assertEquals(app.getString(R.string.jalrino_discarded_message), ((TextView) activity.findViewById(
                com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
