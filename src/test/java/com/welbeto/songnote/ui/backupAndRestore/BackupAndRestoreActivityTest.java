/*
 * Runs the backup and restore screen end to end under Robolectric against a DriveServer whose root
 * URL is written to the default shared preferences before the screen opens. Each test reaches the
 * screen from the home drawer, signs in by answering the account picker's intent, and waits for
 * background Drive work with waitUntil, which polls a condition while letting the main looper run.
 * The helpers store ideas with audio and a fret, send backups, read titles back from the idea
 * store and drive the restore choice dialog. tearDown drains the backup model's executor before
 * signing out and stopping the server.
 */
package com.welbeto.songnote.ui.backupAndRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.drive.BackupDataModel;
import app.ideas.data.RealmIdeaRepositoryTest;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.ui.home.MainActivity;

import drive.DriveServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BackupAndRestoreActivityTest {
    private SongNoteApplication app;
    /**
     * A new DriveServer per test, stopped in tearDown.
     */
    private DriveServer drive;
    private BackupAndRestoreActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the screen opens, so it starts with storage
        // access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drive = new DriveServer();
        // commit writes synchronously, unlike apply, so the setting is stored before the screen
        // that reads it is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(BackupDataModel.DRIVE_ROOT_URL_SETTING, drive.getRootUrl()).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.nav_backup_and_restore));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(BackupAndRestoreActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // A Drive listing still under way ends here, not in the next test's set-up.
        ((java.util.concurrent.ExecutorService) app.backupDataModel.getExecutor()).submit(() -> { }).get();
        idle();
        activity.signInClient.signOut();
        drive.stop();
    }

    private static void idle() {
        // Only 50 ms of looper time per call, since waitUntil calls this once per poll.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void waitUntil(BooleanSupplier condition) throws Exception {
        // At most 400 polls with a 25 ms real sleep each, about 10 seconds of wall time plus the
        // idles; the final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void signIn() {
        // The sign-in button starts an account picker for a result; answering it with RESULT_OK
        // and an account name extra plays a user picking an account.
        activity.signInButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "singer@example.com"));
        idle();
    }

    private Idea saveIdea(String title) throws Exception {
        Idea idea = RealmIdeaRepositoryTest.newIdea(title, "");
        File audio = File.createTempFile("audio", "");
        // Each idea gets a four-byte audio file and fret 3 at (0, 0), the data the restore tests
        // later check for.
        Files.write(audio.toPath(), new byte[]{1, 2, 3, 4});
        idea.setAudioPath(audio.getPath());
        idea.getJalrino().notes.setFret(0, 0, 3);
        app.ideaDataModel.insertIdea(idea);
        return idea;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Idea idea : app.ideaDataModel.listIdeas()) {
            titles.add(idea.getTitle());
        }
        return titles;
    }

    private RecyclerView list() {
        return activity.backupsList;
    }

    private static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // The message view may not exist yet; returning an empty string keeps waitUntil polling
        // instead of throwing.
        return message == null ? "" : message.getText().toString();
    }

    /** The size a row shows, in bytes. */
    private static double bytes(TextView size) {
        String[] parts = size.getText().toString().split(" ");
        // A size such as 1.5 kB becomes 1.5 × 1024 = 1536 bytes; any unit other than kB is taken
        // as bytes.
        return Double.parseDouble(parts[0]) * (parts[1].equals("kB") ? 1024 : 1);
    }

    private void sendBackup() throws Exception {
        // Counting rows first makes the second wait require exactly one more backup, not just a
        // non-empty list.
        int before = list().getAdapter().getItemCount();
        activity.backupButton.performClick();
        // backup_done marks the upload as finished; the list refresh after it is waited for
        // separately.
        waitUntil(() -> message(activity.backupInProgressDialog).equals(app.getString(R.string.backup_done)));
        waitUntil(() -> list().getAdapter().getItemCount() == before + 1);
    }

    /** Restores the newest backup in the list with the given way. */
    private void restoreNewest(BackupDataModel.RestoreStrategy strategy) throws Exception {
        waitUntil(() -> list().getChildCount() > 0);
        list().getChildAt(0).performClick();
        AlertDialog choice = (AlertDialog) activity.getRestoreChoiceDialog();
        // The choice list's positions follow RestoreStrategy's declaration order, so the enum
        // ordinal clicks the matching item.
        choice.getListView().performItemClick(null, strategy.ordinal(), strategy.ordinal());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Any of the three end messages stops the wait; each test then asserts which of them it
        // expected.
        waitUntil(() -> message(activity.restoreInProgressDialog).equals(app.getString(R.string.restore_done))
                || message(activity.restoreInProgressDialog).equals(app.getString(R.string.restore_recovered))
                || message(activity.restoreInProgressDialog).equals(app.getString(R.string.restore_recovery_error)));
    }

    @Test
    public void signingInShowsTheAccountAndSigningOutTheButton() {
        assertEquals(View.VISIBLE, activity.signInButton.getVisibility());
        assertFalse(activity.backupButton.isEnabled());

        signIn();
        assertEquals("singer@example.com", activity.accountText.getText().toString());
        assertEquals(View.GONE, activity.signInButton.getVisibility());
        assertTrue(activity.backupButton.isEnabled());

        activity.signOutButton.performClick();
        idle();
        assertEquals(app.getString(R.string.signed_out), activity.accountText.getText().toString());
        assertEquals(View.VISIBLE, activity.signInButton.getVisibility());
    }

    @Test
    public void aBackupOfEveryIdeaIsSentAndHeadsTheList() throws Exception {
        saveIdea("One");
        saveIdea("Two");
        signIn();
        List<String> states = new ArrayList<>();
        // Subscribing before the backup records the name of each state the view model emits while
        // it runs.
        activity.viewModel.getStateSubject().subscribe(change -> states.add(change.getState().name()));

        sendBackup();

        assertEquals(List.of("PREPARING", "SENDING", "DONE"), states);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBarExtension).getVisibility());
        TextView device = list().getChildAt(0).findViewById(R.id.deviceTextView);
        // The device column shows the model name of the device that made the backup, here
        // Robolectric's Build.MODEL.
        assertEquals(android.os.Build.MODEL, device.getText().toString());
    }

    @Test
    public void theListShowsTheNewestBackupsWithDateSizeAndDevice() throws Exception {
        saveIdea("One");
        signIn();
        // Ten backups of one idea fill the list; an eleventh with three ideas is then sent without
        // waiting for its message.
        for (int i = 0; i < 10; i++) {
            sendBackup();
        }
        saveIdea("Two");
        saveIdea("Three");
        activity.backupButton.performClick();

        // The app asks for the ten newest, newest first: the one with three ideas heads the list.
        waitUntil(() -> bytes(list().getChildAt(0).findViewById(R.id.sizeTextView))
                > 2 * bytes(list().getChildAt(1).findViewById(R.id.sizeTextView)));
        // The list still holds ten rows after the eleventh upload, so the oldest backup has
        // dropped off.
        assertEquals(10, list().getAdapter().getItemCount());
        assertFalse(((TextView) list().getChildAt(0).findViewById(R.id.dateTextView)).getText().toString().isEmpty());
    }

    @Test
    public void mergingAddsMissingAndNewerIdeasAndMatchesLabels() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        Label rock = app.labelDataModel.getLabelByName("Rock");
        Idea kept = saveIdea("Kept");
        Idea backedUp = saveIdea("Backed up");
        backedUp.getLabels().add(rock);
        app.ideaDataModel.saveIdea(backedUp, true);
        signIn();
        sendBackup();

        // After the backup: one idea changes here, one is deleted, the label is renamed.
        Thread.sleep(5);
        kept.setTitle("Kept, changed later");
        app.ideaDataModel.saveIdea(kept, true);
        app.ideaDataModel.deleteIdea(app.ideaDataModel.findIdeaById(backedUp.getId()));
        saveIdea("New here");
        app.labelDataModel.renameLabel(rock, "Metal");

        restoreNewest(BackupDataModel.RestoreStrategy.MERGE);

        assertEquals(app.getString(R.string.restore_done), message(activity.restoreInProgressDialog));
        // Merge brings back the deleted idea, keeps the local edit that is newer than the backup
        // and leaves the idea made afterwards; titles come in the order listIdeas returns.
        assertEquals(List.of("Backed up", "Kept, changed later", "New here"), titles());
        Idea restored = app.ideaDataModel.findIdeaById(backedUp.getId());
        assertEquals(1, restored.getLabels().size());
        // The restored idea points at the existing label's id though it is now named Metal, so
        // labels are matched by id rather than recreated by name.
        assertEquals(rock.getId(), restored.getLabels().get(0).getId());
        assertEquals(3, restored.getJalrino().notes.get(0, 0).getFret());
        assertTrue(new File(restored.getAudioPath()).exists());
    }

    @Test
    public void replacingPutsTheBackupsIdeasInPlaceOfTheLocalOnes() throws Exception {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        Idea old = saveIdea("From the backup");
        old.getLabels().add(app.labelDataModel.getLabelByName("Rock"));
        app.ideaDataModel.saveIdea(old, true);
        signIn();
        sendBackup();
        // Ideas and labels are cleared and new ones added after the backup, so the asserts show
        // REPLACE drops local data instead of merging it.
        app.ideaDataModel.deleteAllIdeas();
        app.labelDataModel.deleteAllLabels();
        app.labelDataModel.insertLabel("Jazz", null, null, null);
        saveIdea("Only here");

        restoreNewest(BackupDataModel.RestoreStrategy.REPLACE);

        assertEquals(List.of("From the backup"), titles());
        assertNull(app.labelDataModel.getLabelByName("Jazz"));
        assertNotNull(app.labelDataModel.getLabelByName("Rock"));
    }

    @Test
    public void aRestoreThatFailsAfterClearingRecoversTheIdeas() throws Exception {
        saveIdea("Mine");
        signIn();
        // A backup whose idea can't be stored here: its id is too long for a file name.
        File ideas = new File(app.getCacheDir(), "bad");
        ideas.mkdirs();
        // Three hundred x characters exceed the usual 255-byte file-name limit, so storing this
        // idea fails after the local ideas are already cleared.
        String id = new String(new char[300]).replace('\0', 'x');
        File songnote = new File(ideas, "bad.songnote");
        // The backup is built by hand: a .songnote zip holding one JSON idea is zipped again into
        // a backup archive and uploaded directly, bypassing the backup button.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(songnote))) {
            zip.putNextEntry(new ZipEntry("bad.json"));
            zip.write(("{\"version\":1,\"id\":\"" + id + "\",\"title\":\"Bad\"}").getBytes());
        }
        File backup = new File(app.getCacheDir(), "backup_bad.zip");
        util.io.zip.ZipUtils.zip(ideas, backup);
        activity.viewModel.getBackupDataModel().uploadBackup(backup, app);
        // loadBackups refreshes the list so the hand-uploaded backup appears as its newest row.
        activity.loadBackups();

        restoreNewest(BackupDataModel.RestoreStrategy.REPLACE);

        // restore_recovered is expected, and Mine, stored before the restore cleared the ideas, is
        // back in the store.
        assertEquals(app.getString(R.string.restore_recovered), message(activity.restoreInProgressDialog));
        assertEquals(List.of("Mine"), titles());
    }

    @Test
    public void aRestoreWhoseSnapshotOfTheIdeasHereFailsSaysSoAndKeepsThem() throws Exception {
        signIn();
        sendBackup();
        // An idea here whose id is too long for a file name can't go into the snapshot.
        Idea local = RealmIdeaRepositoryTest.newIdea("Mine", "");
        // Here the too-long id is on the local idea, so the failure comes while the ideas here are
        // saved aside, before anything is cleared.
        local.setId(new String(new char[300]).replace('\0', 'x'));
        app.ideaDataModel.insertIdea(local);

        list().getChildAt(0).performClick();
        AlertDialog choice = (AlertDialog) activity.getRestoreChoiceDialog();
        choice.getListView().performItemClick(null, BackupDataModel.RestoreStrategy.REPLACE.ordinal(), 0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> message(activity.restoreInProgressDialog).equals(app.getString(R.string.restore_download_error)));
        // After the download error the local idea is still stored.
        assertEquals(List.of("Mine"), titles());
    }

    @Test
    public void deletingAllDataNeedsTheCheckbox() throws Exception {
        Idea idea = saveIdea("Song");
        app.labelDataModel.insertLabel("Rock", null, null, null);

        activity.findViewById(R.id.deleteAllButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without the check box ticked, the positive button leaves the dialog open and deletes
        // nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Song"), titles());

        ((CheckBox) dialog.findViewById(R.id.deleteIdeasCheckBox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(titles().isEmpty());
        assertNull(app.labelDataModel.getLabelByName("Rock"));
        // Deleting all data removes each idea's audio file from disk as well as the records.
        assertFalse(new File(idea.getAudioPath()).exists());
    }
}
