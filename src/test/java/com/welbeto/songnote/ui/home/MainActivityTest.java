/*
 * Robolectric tests that drive MainActivity through its drawer sections, search view, add button,
 * list rows and label menu actions. They check the listed titles, the activities that get started
 * and what ends up stored. Each test seeds ideas or labels through the application's data models
 * and then launches. Where data must appear that was saved after a launch, the test launches
 * again. Every UI action is followed by idle() so that work posted to the main looper runs before
 * the assertions read the screen or the store.
 */
package com.welbeto.songnote.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ideas.data.RealmIdeaRepositoryTest;
import app.label.adapter.LabelFragmentTest;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fetched again in each setUp; its ideaDataModel and labelDataModel are used both to seed data
     * and to check what was stored.
     */
    private SongNoteApplication app;

    @Before
    public void setUp() throws Exception {
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        // Runs before any activity exists, so the snackbar text read later in this class belongs
        // to the current test.
        LabelFragmentTest.emptySnackbarQueue();
        // Granted up front so that tapping a row opens the viewer directly; the tap test revokes
        // it to reach the permission request path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the inserted instance so a test can read its id, or change it and save it again.
     */
    private Idea save(String title, String description) throws Exception {
        Idea idea = RealmIdeaRepositoryTest.newIdea(title, description);
        app.ideaDataModel.insertIdea(idea);
        return idea;
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume; idling afterwards lets the
        // section's posted load fill the list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // idleFor moves the paused main looper's clock forward by 500 ms, so tasks posted with a
        // delay up to that run too, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads tvTitle from each attached row of the current fragment's list, in display order;
     * returns an empty list while the list is hidden, as when the empty state shows.
     */
    private static List<String> shownTitles(MainActivity activity) {
        RecyclerView list = activity.currentFragment.recyclerView;
        List<String> titles = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
            }
        }
        return titles;
    }

    /**
     * Calls the activity's listener directly instead of clicking inside the drawer, then idles so
     * the new section loads.
     */
    private static void select(MainActivity activity, int itemId) {
        MenuItem item = activity.navigationView.getMenu().findItem(itemId);
        activity.onNavigationItemSelected(item);
        idle();
    }

    @Test
    public void theIdeasSectionListsAllIdeasByTitle() throws Exception {
        MainActivity empty = launch();
        // With no ideas stored, the empty-state layout is what shows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyStateLayout).getVisibility());

        save("Zebra", "");
        save("autumn riff", "");
        save("Apple", "");
        // A second activity is needed because the first was built before these ideas existed.
        MainActivity activity = launch();

        assertEquals("Ideas", activity.getTitle().toString());
        // The expected order ignores case: by plain character codes "Zebra" would come before
        // "autumn riff", because uppercase letters sort first.
        assertEquals(List.of("Apple", "autumn riff", "Zebra"), shownTitles(activity));
    }

    @Test
    public void backWithTheDrawerClosedLeaves() {
        MainActivity activity = launch();
        // The drawer starts closed, so back finishes the activity instead of closing a drawer.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouritesAndLabelSectionsShowTheirIdeas() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        Idea rock = save("Riff", "");
        rock.getLabels().add(app.labelDataModel.getLabelByName("Rock"));
        app.ideaDataModel.saveIdea(rock, true);
        Idea starred = save("Starred", "");
        app.ideaDataModel.setFavorite(starred, true);
        MainActivity activity = launch();

        select(activity, R.id.nav_favorites);
        assertEquals(List.of("Starred"), shownTitles(activity));

        // Label entries in labelsMenu are found by item id; with one label, id 0 is Rock.
        MenuItem rockItem = activity.labelsMenu.findItem(0);
        assertEquals("Rock", rockItem.getTitle().toString());
        activity.onNavigationItemSelected(rockItem);
        idle();
        assertEquals(List.of("Riff"), shownTitles(activity));
        assertEquals("Rock", activity.getTitle().toString());

        app.labelDataModel.insertLabel("Blues", null, null, null);
        idle();
        // The menu follows the data change without a relaunch, and id 0 now names Blues instead of
        // Rock.
        assertEquals("Blues", activity.labelsMenu.findItem(0).getTitle().toString());
    }

    @Test
    public void searchFiltersTheSectionAndIsClearedOnChange() throws Exception {
        save("Morning", "");
        // "Evening" matches through its description only, and "Morning" matches "morning" despite
        // the case; "Night" should drop out.
        save("Evening", "slow morning song");
        save("Night", "");
        MainActivity activity = launch();

        activity.searchView.setQuery("morning", false);
        idle();
        assertEquals(List.of("Evening", "Morning"), shownTitles(activity));

        // Leaving the section and coming back must empty the query and show all three ideas again.
        select(activity, R.id.nav_favorites);
        select(activity, R.id.nav_ideas);
        assertEquals("", activity.searchView.getQuery().toString());
        assertEquals(3, shownTitles(activity).size());
    }

    @Test
    public void theAddButtonOpensTheEditorForTheSection() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        MainActivity activity = launch();

        // From the plain Ideas section the editor opens with no favourite extra.
        activity.currentFragment.addButton.performClick();
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalmeVelActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("SET_FAVORITE_EXTRA"));

        select(activity, R.id.nav_favorites);
        activity.currentFragment.addButton.performClick();
        // From Favourites the editor is asked to mark the new idea as favourite.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("SET_FAVORITE_EXTRA", false));

        activity.onNavigationItemSelected(activity.labelsMenu.findItem(0));
        idle();
        activity.currentFragment.addButton.performClick();
        // From a label section the editor receives that label's name.
        assertEquals("Rock", shadowOf(activity).getNextStartedActivity().getStringExtra("ADD_LABEL_BY_NAME_EXTRA"));
    }

    @Test
    public void tappingAnIdeaOpensTheViewerOnceReadingIsAllowed() throws Exception {
        Idea idea = save("Song", "");
        MainActivity activity = launch();

        activity.currentFragment.recyclerView.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdeaViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(idea.getId(), intent.getStringExtra("IDEA_ID_EXTRA"));

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.currentFragment.recyclerView.getChildAt(0).performClick();
        // Robolectric records a permission request as a started activity with this action, so no
        // real prompt appears.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The denial is delivered by hand: request code 1 with -1, which is
        // PackageManager.PERMISSION_DENIED.
        activity.currentFragment.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        idle();
        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.permission_error), snackbarText.getText().toString());
    }

    @Test
    public void theStarTogglesTheFavouriteFlag() throws Exception {
        Idea idea = save("Song", "");
        MainActivity activity = launch();

        activity.currentFragment.recyclerView.getChildAt(0).findViewById(R.id.imageButtonStar).performClick();
        idle();
        assertTrue(app.ideaDataModel.findIdeaById(idea.getId()).getFavorite());

        // A fresh activity proves that the star change was stored and is not only held in the
        // first screen.
        MainActivity reloaded = launch();
        select(reloaded, R.id.nav_favorites);
        assertEquals(List.of("Song"), shownTitles(reloaded));
    }

    @Test
    public void theSelectedLabelIsRenamedWithItsErrorsShownInTheDialog() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        app.labelDataModel.insertLabel("Jazz", null, null, null);
        MainActivity activity = launch();
        // With Rock and Jazz stored, id 1 selects Rock, as the prefilled name checked below shows.
        activity.onNavigationItemSelected(activity.labelsMenu.findItem(1));
        idle();
        assertTrue(activity.menu.findItem(R.id.action_rename_label).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_rename_label);
        assertEquals("Rock", activity.inputText.getText().toString());
        // Renaming to an existing label must keep the dialog open and put unique_label_error on
        // the input layout.
        activity.inputText.setText("Jazz");
        activity.renameButton.performClick();
        idle();
        assertTrue(activity.renameDialog.isShowing());
        assertEquals(app.getString(R.string.unique_label_error), activity.inputLayout.getError().toString());

        // A name of spaces only counts as empty and gives insert_label_name.
        activity.inputText.setText("  ");
        activity.renameButton.performClick();
        idle();
        assertEquals(app.getString(R.string.insert_label_name), activity.inputLayout.getError().toString());

        // A valid name closes the dialog, stores the label under the new name and retitles the
        // section.
        activity.inputText.setText("Metal");
        activity.renameButton.performClick();
        idle();
        assertFalse(activity.renameDialog.isShowing());
        assertNotNull(app.labelDataModel.getLabelByName("Metal"));
        assertEquals("Metal", activity.getTitle().toString());
    }

    @Test
    public void theSelectedLabelIsDeletedAfterConfirmation() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        MainActivity activity = launch();
        activity.onNavigationItemSelected(activity.labelsMenu.findItem(0));
        idle();

        // Deletion waits for the confirmation dialog's positive button.
        shadowOf(activity).clickMenuItem(R.id.action_delete_label);
        assertTrue(activity.deleteDialog.isShowing());
        activity.deleteDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(null, app.labelDataModel.getLabelByName("Rock"));
        // After the label goes, the screen falls back to the Ideas section.
        assertEquals(R.id.nav_ideas, activity.currentNavId);
        // The menu keeps one entry that is not a label, so a size of 1 means no label entries
        // remain.
        assertEquals(0, activity.labelsMenu.size() - 1);
        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.deleted_label, "Rock"), snackbarText.getText().toString());
    }
}
