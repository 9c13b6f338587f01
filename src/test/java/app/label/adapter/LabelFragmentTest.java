/*
 * Drives the label editor screen under Robolectric the way a user reaches it, from the home
 * screen's drawer, and checks its list, its add, rename and delete flows, and how its add button
 * reacts to the keyboard. Each test opens the editor through openFromHome, which fills the
 * activity, fragment and home controller fields that the helpers then read. rows and row read the
 * RecyclerView's attached children in on-screen order, and submit types a name and presses the
 * keyboard's Done action. The shared snackbar queue is emptied before each test, and every wait
 * goes through idle.
 */
package app.label.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ideas.data.RealmIdeaRepositoryTest;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.ui.home.MainActivity;
import com.welbeto.songnote.ui.label.components.LabelEdit;
import com.welbeto.songnote.ui.label.editor.EditLabelsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LabelFragmentTest {
    /**
     * The application Robolectric built for this run; its labelDataModel and ideaDataModel are the
     * stores the screens read, so tests seed data through them directly.
     */
    private final SongNoteApplication app = (SongNoteApplication) RuntimeEnvironment.getApplication();
    private EditLabelsActivity activity;
    private LabelFragment fragment;

    /**
     * Advances the main looper's clock by 500 ms rather than only running what is due now, so
     * delayed posts within that span, such as snackbar shows and list animations, also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Kept so a test can bring the home screen back to the foreground with restart, start and
     * resume once the editor has finished.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        emptySnackbarQueue();
    }

    /**
     * The snackbar queue is one for the whole run and outlives each test's activities: a snackbar
     * an earlier test left on screen would otherwise hold back this test's own.
     */
    public static void emptySnackbarQueue() throws Exception {
        // SnackbarManager is reached by class name through reflection; clearing both its current
        // and next records means the next show call finds nothing queued ahead of it.
        Object snackbars = ReflectionHelpers.callStaticMethod(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(snackbars, "currentSnackbar", null);
        ReflectionHelpers.setField(snackbars, "nextSnackbar", null);
    }

    /** Opens the label editor from the home drawer's New label entry; the home screen goes behind. */
    private MainActivity openFromHome() {
        // setup runs create, start and resume and makes the activity visible, so the drawer's
        // navigationView and its menu exist before an item is selected.
        this.home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = this.home.get();
        idle();
        // Selecting New label makes home start the editor for a result; Robolectric records that
        // intent instead of launching anything, so the test reads it back and builds the editor
        // from it by hand.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.nav_new_label));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditLabelsActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(EditLabelsActivity.class, intent).setup().get();
        // Pausing and stopping home puts it behind the editor as a real launch would; the tests
        // that return to it call restart on this controller.
        this.home.pause().stop();
        idle();
        // The editor hosts the fragment in frame_content; the cast fails the test if some other
        // fragment is there.
        fragment = (LabelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        return home;
    }

    /**
     * Names come from attached child views, not from the adapter, so the result is what is on
     * screen in display order; rows scrolled off or not laid out are absent.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            names.add(((LabelEdit) fragment.recyclerView.getChildAt(i)).getLabel());
        }
        return names;
    }

    /**
     * The position counts attached children, which equals the adapter position only while the list
     * starts at its first item.
     */
    private LabelEdit row(int position) {
        return (LabelEdit) fragment.recyclerView.getChildAt(position);
    }

    /**
     * IME_ACTION_DONE on the name field is what the keyboard's Done key sends, so this takes the
     * same path as a user confirming by keyboard; errors or the save show up after idle.
     */
    private static void submit(LabelEdit edit, String name) {
        edit.nameEdit.setText(name);
        edit.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /**
     * Looks up the Material snackbar's text view in the editor's window; with no snackbar shown,
     * findViewById returns null and getText throws.
     */
    private String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    @Test
    public void theLabelsAreListedByName() {
        openFromHome();
        // With no labels stored the empty state shows; the inserts below reach the list through
        // the data model without the test asking for a reload.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateLayout).getVisibility());

        app.labelDataModel.insertLabel("Rock", null, null, null);
        app.labelDataModel.insertLabel("Blues", null, null, null);
        idle();

        // Rock was inserted before Blues yet Blues comes first, so rows are ordered by name, not
        // by insertion.
        assertEquals(List.of("Blues", "Rock"), rows());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyStateLayout).getVisibility());
    }

    @Test
    public void aNewLabelIsAddedWithItsErrorsShownOnTheRow() {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        openFromHome();

        // The add button reveals the fragment's separate blank LabelEdit row for the new name.
        activity.findViewById(R.id.fab).performClick();
        LabelEdit edit = fragment.labelEdit;
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("", edit.getLabel());

        submit(edit, "Rock");
        assertEquals(app.getString(R.string.unique_label_error), edit.warningText.getText().toString());
        assertEquals(View.VISIBLE, edit.warningText.getVisibility());
        // Each rejected attempt is followed by setEditable(true), so every following submit starts
        // from an editable row.
        edit.setEditable(true);
        // A name made only of spaces gets the missing-name message, so blanks count as no name at
        // all.
        submit(edit, "  ");
        assertEquals(app.getString(R.string.insert_label_name), edit.warningText.getText().toString());
        edit.setEditable(true);
        // A zeroed char array of length 60 with every char replaced gives sixty x characters,
        // enough to draw the too-long message.
        submit(edit, new String(new char[60]).replace('\0', 'x'));
        assertEquals(app.getString(R.string.label_too_long), edit.warningText.getText().toString());

        edit.setEditable(true);
        edit.nameEdit.setText("Jazz");
        // Here the name is confirmed with the row's check box instead of the keyboard; the label
        // is saved either way.
        edit.checkBox.performClick();
        idle();

        assertEquals(View.GONE, edit.getVisibility());
        // Jazz sorts before Rock, and the add row hides once its label is saved.
        assertEquals(List.of("Jazz", "Rock"), rows());
        assertEquals(app.getString(R.string.added_label, "Jazz"), snackbar());

        // Reopening the add row starts blank again, and tapping its label icon hides it.
        activity.findViewById(R.id.fab).performClick();
        assertEquals("", fragment.labelEdit.getLabel());
        fragment.labelEdit.labelIcon.performClick();
        assertEquals(View.GONE, fragment.labelEdit.getVisibility());
    }

    @Test
    public void aLabelIsRenamedInPlaceAndTheDrawerFollows() {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        app.labelDataModel.insertLabel("Jazz", null, null, null);
        MainActivity home = openFromHome();

        // Row 1 is Rock, since Jazz sorts first; its check box is tapped before typing, and
        // renaming it to the existing Jazz is refused.
        row(1).checkBox.performClick();
        submit(row(1), "Jazz");
        assertEquals(app.getString(R.string.unique_label_error), row(1).warningText.getText().toString());

        row(1).setEditable(true);
        submit(row(1), "Metal");

        // Metal still sorts after Jazz, so the renamed row stays second.
        assertEquals(List.of("Jazz", "Metal"), rows());
        assertEquals(app.getString(R.string.updated_label, "Metal"), snackbar());
        activity.finish();
        this.home.restart().start().resume();
        idle();
        // findItem matches item ids, so Metal is expected to carry id 1 in the labels menu home
        // rebuilt on resume.
        assertEquals("Metal", home.labelsMenu.findItem(1).getTitle().toString());
    }

    @Test
    public void aLabelIsDeletedAfterConfirmationAndLeavesItsIdeas() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        // The idea carries the Rock label before it is stored, so deleting Rock must also unlink
        // it from the idea.
        Idea idea = RealmIdeaRepositoryTest.newIdea("Song", "");
        idea.getLabels().add(app.labelDataModel.getLabelByName("Rock"));
        app.ideaDataModel.insertIdea(idea);
        openFromHome();

        row(0).checkBox.performClick();
        row(0).labelIcon.performClick();
        // The delete confirmation is expected as a platform android.app.AlertDialog; the cast
        // fails the test for any other dialog type.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, fragment.getLabelsAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateLayout).getVisibility());
        assertNull(app.labelDataModel.getLabelByName("Rock"));
        // The idea itself survives the label's deletion; only its labels list is emptied.
        assertTrue(app.ideaDataModel.findIdeaById(idea.getId()).getLabels().isEmpty());
        assertEquals(app.getString(R.string.deleted_label, "Rock"), snackbar());
    }

    @Test
    public void backReturnsToTheHomeScreenWithTheLabelsAsTheyAre() {
        MainActivity home = openFromHome();
        // The label is inserted while the editor is in front, so the drawer can only list it if
        // home reloads its labels when it resumes.
        app.labelDataModel.insertLabel("Folk", null, null, null);

        activity.onBackPressed();
        this.home.restart().start().resume();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals("Folk", home.labelsMenu.findItem(0).getTitle().toString());
    }

    @Test
    public void theAddButtonHidesWhileTheKeyboardIsUp() {
        openFromHome();
        View fab = activity.findViewById(R.id.fab);
        View root = activity.getWindow().getDecorView();
        // Robolectric's ShadowDisplay lets the test change the display height the window reports,
        // which is how a shown keyboard is simulated here.
        org.robolectric.shadows.ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        int height = root.getHeight();

        // The keyboard takes the bottom half of the screen: the window's visible frame shrinks.
        display.setHeight(height / 2);
        // Nothing relays a height change to layout listeners by itself, so each change is followed
        // by a global layout dispatched by hand.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        // Comparing against VISIBLE accepts both GONE and INVISIBLE, whichever way the fragment
        // hides the button.
        assertTrue(fab.getVisibility() != View.VISIBLE);

        display.setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
