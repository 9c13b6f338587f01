/*
 * Robolectric tests that drive the idea editor activity from its opening intent to its result.
 * Each test seeds labels or ideas in the application's data models, opens the editor with an
 * intent from editor() plus extras, lets posted work run with idle(), then checks tabs, form
 * fields, dialogs, snackbars, the activity result and the stored data. Before each test, setUp
 * clears the snackbar queue and grants the storage and audio permissions, so a permission refusal
 * appears only where a test makes one itself.
 */
package com.welbeto.songnote.ui.ixdevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ideas.data.RealmIdeaRepositoryTest;
import app.label.adapter.LabelFragmentTest;
import app.main.core.files.FileUtils;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Instrument;
import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.ui.ixdevan.info.labelselect.LabelSelectActivity;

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

@RunWith(RobolectricTestRunner.class)
public class TalmeVelActivityTest {
    private SongNoteApplication app;

    /**
     * Clears the snackbar queue held by LabelFragmentTest so each test starts with no pending
     * messages, then grants read, write and record permissions to the application.
     */
    @Before
    public void setUp() throws Exception {
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        LabelFragmentTest.emptySnackbarQueue();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Advances the main looper clock by 500 ms and runs every task due in that window, so posted
     * UI work such as dialogs, fragment changes and snackbars has happened before the next
     * assertion; work scheduled later than that stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs its first
     * posted work. The controller is returned rather than the activity so tests can recreate it or
     * deliver a new intent.
     */
    static ActivityController<TalmeVelActivity> open(Intent intent) {
        ActivityController<TalmeVelActivity> controller = Robolectric.buildActivity(TalmeVelActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * A bare intent opens a new idea; tests add IDEA_ID_EXTRA, SET_FAVORITE_EXTRA or
     * ADD_LABEL_BY_NAME_EXTRA to change what the editor loads.
     */
    static Intent editor() {
        return new Intent(RuntimeEnvironment.getApplication(), TalmeVelActivity.class);
    }

    /**
     * Looks up the Material snackbar text in the activity's view tree and returns null when none
     * is attached, so a missing snackbar is told apart from one with empty text.
     */
    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Keeps the labels' order, so comparing against List.of(...) also checks the order the idea
     * holds them in.
     */
    private static List<String> names(List<Label> labels) {
        List<String> names = new ArrayList<>();
        for (Label label : labels) {
            names.add(label.getName());
        }
        return names;
    }

    /**
     * A new idea starts on page 1 of 3 as a guitar idea that is not a favourite. Each open() below
     * builds a separate activity, so the favourite and label extras are checked one at a time.
     */
    @Test
    public void aNewIdeaOpensOnTheAudioTabAsGuitar() {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        TalmeVelActivity activity = open(editor()).get();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals(Instrument.GUITAR, activity.currentIdea.getInstrument());
        assertFalse(activity.currentIdea.getFavorite());

        Idea favourite = open(editor().putExtra("SET_FAVORITE_EXTRA", true)).get().currentIdea;
        assertTrue(favourite.getFavorite());

        // The name extra resolves only because "Rock" was inserted at the start of the test.
        Idea labelled = open(editor().putExtra("ADD_LABEL_BY_NAME_EXTRA", "Rock")).get().currentIdea;
        assertEquals(List.of("Rock"), names(labelled.getLabels()));
    }

    /**
     * Loading a stored idea by id fills the title and description fields and keeps its instrument
     * and labels. The dirty flag stays false, so filling the form from storage does not count as
     * an edit.
     */
    @Test
    public void anExistingIdeaOpensWithItsInfo() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        Idea idea = RealmIdeaRepositoryTest.newIdea("Song", "In E");
        idea.setInstrument(Instrument.BASS);
        idea.getLabels().add(app.labelDataModel.getLabelByName("Rock"));
        app.ideaDataModel.insertIdea(idea);

        TalmeVelActivity activity = open(editor().putExtra("IDEA_ID_EXTRA", idea.getId())).get();

        assertEquals("Song", activity.infoFragment.titleEditText.getText().toString());
        assertEquals("In E", activity.infoFragment.descriptionEditText.getText().toString());
        assertEquals(Instrument.BASS, activity.currentIdea.getInstrument());
        assertEquals(List.of("Rock"), names(activity.currentIdea.getLabels()));
        assertFalse(activity.viewModel.saveStateHolder.getDirty());
    }

    @Test
    public void anUnreadableIdeaShowsTheLoadErrorThatClosesTheEditor() throws Exception {
        Idea idea = RealmIdeaRepositoryTest.newIdea("Song", "");
        java.io.File audio = java.io.File.createTempFile("audio", ".pcm");
        idea.setAudioPath(audio.getPath());
        app.ideaDataModel.insertIdea(idea);
        // The working copy of the audio can't be written: its folder is taken by a file.
        java.io.File temp = new java.io.File(app.getCacheDir(), "temp");
        // Deleting first and then creating an empty file makes "temp" a plain file even if an
        // earlier run left a folder there.
        temp.delete();
        temp.createNewFile();

        TalmeVelActivity activity = open(editor().putExtra("IDEA_ID_EXTRA", idea.getId())).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_load_idea_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the load error dialog is what closes the editor; idle() lets the
        // finish run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
    }

    /**
     * A denied read permission makes the editor cancel with a flag that lets its caller tell a
     * permission failure from a plain cancel.
     */
    @Test
    public void refusedReadingFinishesWithThePermissionError() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TalmeVelActivity activity = open(editor().putExtra("IDEA_ID_EXTRA", "id")).get();

        // The activity is expected to handle request code 2 as its read request; -1 is
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IDEA_PERMISSION_ERROR", false));
    }

    /**
     * Typing a title marks the idea dirty at once, with no idle needed. The instrument button
     * opens a bottom sheet, and picking ukulele closes it, sets the instrument and swaps the
     * button's drawable.
     */
    @Test
    public void theInfoTabMarksEditsAndPicksTheInstrument() {
        TalmeVelActivity activity = open(editor()).get();
        activity.viewPager.setCurrentItem(0);
        idle();

        activity.infoFragment.titleEditText.setText("New title");
        assertTrue(activity.viewModel.saveStateHolder.getDirty());

        activity.infoFragment.instrumentButton.performClick();
        idle();
        com.google.android.material.bottomsheet.BottomSheetDialog sheet =
                (com.google.android.material.bottomsheet.BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ukulele_btn).performClick();
        idle();

        assertFalse(sheet.isShowing());
        assertEquals(Instrument.UKULELE, activity.currentIdea.getInstrument());
        assertEquals(R.drawable.ic_ukulele, shadowOf(activity.infoFragment.instrumentButton.getDrawable()).getCreatedFromResId());
        // The placeholder shows in its own colour.
        assertNull(activity.infoFragment.instrumentButton.getImageTintList());
    }

    /**
     * The chips show the labels from the extra. Clicking them starts the label picker for a result
     * with the current names under "LABELS". A picker result handed to the info fragment with
     * request code 1 replaces the labels in the result's order, so "jazz" comes before "Rock". It
     * also redraws the chips and marks the idea dirty.
     */
    @Test
    public void theLabelPickerResultBecomesTheIdeasLabels() {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        app.labelDataModel.insertLabel("jazz", null, null, null);
        TalmeVelActivity activity = open(editor().putExtra("ADD_LABEL_BY_NAME_EXTRA", "Rock")).get();
        activity.viewPager.setCurrentItem(0);
        idle();
        com.welbeto.songnote.ui.label.components.LabelContainer chips = activity.findViewById(R.id.labelContainer);
        com.google.android.flexbox.FlexboxLayout chipViews = chips.findViewById(R.id.labelsContainer);
        assertEquals("Rock", ((TextView) chipViews.getChildAt(0)).getText().toString());

        chips.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LabelSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(List.of("Rock"), pick.getStringArrayListExtra("LABELS"));

        Intent result = new Intent().putStringArrayListExtra("LABELS", new ArrayList<>(List.of("jazz", "Rock")));
        activity.infoFragment.onActivityResult(1, Activity.RESULT_OK, result);
        idle();

        assertEquals(List.of("jazz", "Rock"), names(activity.currentIdea.getLabels()));
        assertEquals(2, chipViews.getChildCount());
        assertTrue(activity.viewModel.saveStateHolder.getDirty());
    }

    /**
     * The home screen is built and stopped first so that, once the editor has saved, restarting it
     * shows whether its list picked up the new idea. Saving stores the form, the extras and the
     * default guitar. It writes a file at the Jalrino path and names the audio file after the idea
     * id. It shows a snackbar, sets RESULT_FIRST_USER and clears the dirty flag.
     */
    @Test
    public void saveStoresTheIdeaAndTellsTheCaller() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        ActivityController<com.welbeto.songnote.ui.home.MainActivity> home =
                Robolectric.buildActivity(com.welbeto.songnote.ui.home.MainActivity.class).setup().pause().stop();
        TalmeVelActivity activity = open(editor().putExtra("ADD_LABEL_BY_NAME_EXTRA", "Rock").putExtra("SET_FAVORITE_EXTRA", true)).get();
        activity.infoFragment.titleEditText.setText("Saved song");
        activity.infoFragment.descriptionEditText.setText("words");

        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();

        Idea saved = app.ideaDataModel.findIdeaById(activity.currentIdea.getId());
        assertEquals("Saved song", saved.getTitle());
        assertEquals("words", saved.getDescription());
        assertEquals(Instrument.GUITAR, saved.getInstrument());
        assertTrue(saved.getFavorite());
        assertEquals(List.of("Rock"), names(saved.getLabels()));
        assertTrue(new java.io.File(saved.getJalrinoPath()).exists());
        assertEquals(saved.getId(), new java.io.File(saved.getAudioPath()).getName());
        assertEquals(app.getString(R.string.idea_saved), snackbar(activity));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertFalse(activity.viewModel.saveStateHolder.getDirty());
        // Back on the home screen, the list shows the new idea.
        home.restart().start().resume();
        idle();
        TextView listed = home.get().currentFragment.recyclerView.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("Saved song", listed.getText().toString());
    }

    /**
     * The four bytes give the idea a non-empty recording. A non-empty folder named after the idea
     * id inside the audio folder stands where the copy would go, so the save fails with the
     * generic error while the old file and the stored path are left as they were.
     */
    @Test
    public void aRecordingThatCannotBeCopiedFailsTheSaveAndKeepsTheOldAudio() throws Exception {
        Idea idea = RealmIdeaRepositoryTest.newIdea("Song", "");
        java.io.File audio = java.io.File.createTempFile("audio", ".pcm");
        java.nio.file.Files.write(audio.toPath(), new byte[]{1, 0, 2, 0});
        idea.setAudioPath(audio.getPath());
        app.ideaDataModel.insertIdea(idea);
        // A folder that is not empty stands where the saved audio goes.
        java.io.File target = new java.io.File(FileUtils.getAudioFolder(app), idea.getId());
        assertTrue(new java.io.File(target, "taken").mkdirs());
        TalmeVelActivity activity = open(editor().putExtra("IDEA_ID_EXTRA", idea.getId())).get();

        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();

        assertEquals(app.getString(R.string.generic_error), snackbar(activity));
        assertTrue(audio.exists());
        assertEquals(audio.getPath(), app.ideaDataModel.findIdeaById(idea.getId()).getAudioPath());
    }

    /**
     * Back on tab 2 only moves to tab 1. With an edited title, the toolbar's navigation button
     * asks about discarding. Negative keeps the editor open, and positive finishes it without
     * storing anything. An unchanged editor finishes on back with no dialog.
     */
    @Test
    public void backGoesToTheAudioTabThenAsksAboutUnsavedChanges() {
        TalmeVelActivity activity = open(editor()).get();
        activity.viewPager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(1, activity.viewPager.getCurrentItem());

        activity.infoFragment.titleEditText.setText("changed");
        // Clicks each ImageButton child of the toolbar, which is how the navigation button is
        // reached here.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_discard_idea_changes_title),
                ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(app.ideaDataModel.listIdeas().isEmpty());

        TalmeVelActivity clean = open(editor()).get();
        clean.onBackPressed();
        assertTrue(clean.isFinishing());
    }

    /**
     * Adding one sample gives the audio view content to delete. Confirming the dialog empties the
     * samples, shows the discard message and marks the idea dirty.
     */
    @Test
    public void deletingTheAudioAsksThenClearsIt() {
        TalmeVelActivity activity = open(editor()).get();
        activity.audioFragment.braveVel.audioView.content.samples.add((short) 100);

        shadowOf(activity).clickMenuItem(R.id.action_delete_audio);
        assertTrue(activity.deleteAudioDialog.isShowing());
        activity.deleteAudioDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.audioFragment.braveVel.audioView.content.samples.isEmpty());
        assertEquals(app.getString(R.string.audio_discarded_message), snackbar(activity));
        assertTrue(activity.viewModel.saveStateHolder.getDirty());
    }

    /**
     * A new intent for another idea asks before dropping the open one. Confirming finishes this
     * editor and starts a fresh one carrying the other id.
     */
    @Test
    public void anotherOpenRequestAsksBeforeDiscarding() {
        ActivityController<TalmeVelActivity> controller = open(editor());
        Intent other = editor().putExtra("IDEA_ID_EXTRA", "other");
        controller.newIntent(other);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(controller.get().isFinishing());
        assertEquals("other", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("IDEA_ID_EXTRA"));
    }

    /**
     * After a save, and with the delete audio dialog left open, recreating the activity keeps the
     * saved result code, shows the dialog again, and keeps the same idea id and title text.
     */
    @Test
    public void recreationKeepsTheResultTheDialogAndTheIdea() {
        ActivityController<TalmeVelActivity> controller = open(editor());
        TalmeVelActivity activity = controller.get();
        activity.infoFragment.titleEditText.setText("Kept");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        String id = activity.currentIdea.getId();
        shadowOf(activity).clickMenuItem(R.id.action_delete_audio);

        controller.recreate();
        idle();
        TalmeVelActivity recreated = controller.get();

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(recreated).getResultCode());
        assertTrue(recreated.deleteAudioDialog.isShowing());
        assertEquals(id, recreated.currentIdea.getId());
        assertEquals("Kept", recreated.infoFragment.titleEditText.getText().toString());
    }
}
