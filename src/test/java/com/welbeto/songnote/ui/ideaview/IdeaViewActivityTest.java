/*
 * Robolectric tests for IdeaViewActivity. They cover showing a stored idea and playing its audio,
 * deleting and editing it, and sharing it as an archive, WAV or PNG through content URIs. They
 * also cover opening a shared archive as a temporary idea and importing it, refusing malformed
 * archives, and closing on a missing idea or a denied permission. setUp resets and recreates the
 * FileProvider so the activity's URIs can be read back. Results meant for MainActivity are handed
 * over with receiveResult, and the test then checks MainActivity's snackbar.
 */
package com.welbeto.songnote.ui.ideaview;

import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.ideas.data.RealmIdeaRepositoryTest;
import app.label.adapter.LabelFragmentTest;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.ui.home.MainActivity;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IdeaViewActivityTest {
    private SongNoteApplication app;
    /**
     * Eight bytes written as the idea's audio file; tests use only its length, which gives a last
     * track position of 7 and a WAV of 44 + 8 = 52 bytes.
     */
    private final byte[] pcm = new byte[]{1, 0, 2, 0, 3, 0, 4, 0};

    @Before
    public void setUp() throws Exception {
        LabelFragmentTest.emptySnackbarQueue();
        // FileProvider keeps the folders it serves in a static cache, which would still hold an
        // earlier test's app folders.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        // Both storage permissions are granted so that loading and sharing run without a request;
        // the refusal test later revokes reading.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the provider under package name + ".fileprovider" with its manifest metadata,
        // so the content URIs the activity builds resolve and read() can open them.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager().resolveContentProvider(
                app.getPackageName() + ".fileprovider", android.content.pm.PackageManager.GET_META_DATA));
    }

    private static void idle() {
        // Waits 600 ms of looper time so that delayed UI work, such as the player reveal, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Each value set here is asserted later: the title, the description, the single audioView
     * sample 12000 and fret 7 at position 0, 0.
     */
    private Idea storedIdea() throws Exception {
        Idea idea = RealmIdeaRepositoryTest.newIdea("My song", "In E minor");
        File audio = File.createTempFile("audio", "");
        Files.write(audio.toPath(), pcm);
        idea.setAudioPath(audio.getPath());
        idea.getAudioView().add((short) 12000);
        idea.getJalrino().notes.setFret(0, 0, 7);
        app.ideaDataModel.insertIdea(idea);
        return idea;
    }

    private ActivityController<IdeaViewActivity> view(Intent intent) {
        // Returns the controller rather than the activity so callers can pass in any intent,
        // whether an id extra, a VIEW of a content URI or a file URI.
        ActivityController<IdeaViewActivity> controller = Robolectric.buildActivity(IdeaViewActivity.class, intent).setup();
        idle();
        return controller;
    }

    private IdeaViewActivity view(String id) {
        return view(new Intent(app, IdeaViewActivity.class).putExtra("IDEA_ID_EXTRA", id)).get();
    }

    /**
     * Reads the dialog's body text from the standard android.R.id.message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private byte[] read(Uri uri) throws Exception {
        // Opening through the content resolver goes through the registered FileProvider for
        // content URIs, or the registered stream for the shared one.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    /** Chooses share options in the share dialog and returns what was sent. */
    private Intent share(IdeaViewActivity activity, boolean wav, boolean image, boolean file) {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.share_audio_wav)).setChecked(wav);
        ((CheckBox) dialog.findViewById(R.id.share_jalrino_image)).setChecked(image);
        ((CheckBox) dialog.findViewById(R.id.share_idea_file)).setChecked(file);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picture option first asks for a size in a bottom sheet; tablet_size gives the
        // 2048-wide PNG asserted later.
        if (image) {
            ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tablet_size).performClick();
            idle();
        }
        // Each call takes the next recorded start. The recorded start is a chooser, and the real
        // share intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theViewerShowsTheIdeaAndRevealsThePlayer() throws Exception {
        Idea idea = storedIdea();
        IdeaViewActivity activity = view(idea.getId());

        assertEquals("My song", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The description starts collapsed and its header expands it.
        assertEquals(View.GONE, activity.descriptionView.getVisibility());
        activity.descriptionHeader.performClick();
        assertEquals(View.VISIBLE, activity.descriptionView.getVisibility());
        assertEquals("In E minor", activity.descriptionView.getText().toString());
        assertEquals(List.of((short) 12000), activity.audioView.content.samples);
        // The maximum track position is the last byte index, 8 - 1 = 7.
        assertEquals(pcm.length - 1, activity.player.getMaxTrackPosition());
        assertEquals(7, activity.jalrinoView.getJalrino().notes.get(0, 0).getFret());
        // In the viewer the jalrino view shows no edit button and hides its cursor.
        assertEquals(View.GONE, activity.jalrinoView.getEditButton().getVisibility());
        assertTrue(activity.jalrinoView.notesView.cursor.hidden);

        // The player stays invisible until the fab is pressed, and then it takes the title's
        // place.
        assertEquals(View.INVISIBLE, activity.player.getVisibility());
        activity.fab.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.player.getVisibility());
        assertEquals(View.INVISIBLE, activity.titleView.getVisibility());

        activity.player.playButton.performClick();
        // Waits up to 5 s for the playback thread to end. The position is then allowed to be one
        // short of the last index, 6 rather than 7.
        activity.player.audioPlayer.playbackThread.join(5000);
        idle();
        assertTrue(activity.player.getTrackPosition() >= pcm.length - 2);
        activity.player.previousButton.performClick();
        // The previous button rewinds playback to 0.
        assertEquals(0, activity.player.getTrackPosition());
    }

    @Test
    public void deletingTheIdeaRemovesItAndTheHomeScreenNamesIt() throws Exception {
        Idea idea = storedIdea();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The viewer is opened from a home row so that it is started for a result that home can
        // receive afterwards.
        home.currentFragment.recyclerView.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        IdeaViewActivity activity = view(open).get();

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertNull(app.ideaDataModel.findIdeaById(idea.getId()));
        // Deleting also removes the idea's audio file from disk.
        assertFalse(new File(idea.getAudioPath()).exists());
        // Robolectric does not deliver the result by itself, so the viewer's result code and data
        // are handed to home by hand.
        shadowOf(home).receiveResult(open, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        TextView snackbar = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.deleted_idea, "My song"), snackbar.getText().toString());
    }

    @Test
    public void editingOpensTheEditorAndTheViewerShowsTheChanges() throws Exception {
        Idea idea = storedIdea();
        IdeaViewActivity activity = view(idea.getId());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // Edit starts the editor for a result, with the same idea id.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TalmeVelActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(idea.getId(), edit.getStringExtra("IDEA_ID_EXTRA"));

        TalmeVelActivity editor = Robolectric.buildActivity(TalmeVelActivity.class, edit).setup().get();
        idle();
        editor.infoFragment.titleEditText.setText("Renamed");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();
        // Only the editor's result code is passed back; the viewer reloads the idea and shows the
        // new title.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        idle();

        assertEquals("Renamed", activity.titleView.getText().toString());
    }

    @Test
    public void theIdeaIsSharedAsAFileAudioOrPicture() throws Exception {
        Idea idea = storedIdea();
        IdeaViewActivity activity = view(idea.getId());

        // The archive is sent alone as octet-stream, named after the title with a .songnote
        // suffix. It holds the audio file under its own name plus "<id>.json".
        Intent file = share(activity, false, false, true);
        assertEquals(Intent.ACTION_SEND, file.getAction());
        assertEquals("application/octet-stream", file.getType());
        Uri fileUri = file.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", fileUri.getScheme());
        assertTrue(fileUri.getPath().endsWith("My song.songnote"));
        assertEquals(new java.util.HashSet<>(List.of(new File(idea.getAudioPath()).getName(), idea.getId() + ".json")),
                new java.util.HashSet<>(entries(read(fileUri))));
        // Exporting must leave the viewed idea's audio path as it was.
        assertEquals(idea.getAudioPath(), activity.idea.getAudioPath());

        Intent wav = share(activity, true, false, false);
        assertEquals("audio/wav", wav.getType());
        byte[] wavBytes = read(wav.getParcelableExtra(Intent.EXTRA_STREAM));
        // RIFF and WAVE sit at offsets 0 and 8 of the standard 44-byte header. The data size field
        // starts at offset 40, so its low byte is 8 for eight bytes of audio.
        assertEquals("RIFF", new String(wavBytes, 0, 4));
        assertEquals("WAVE", new String(wavBytes, 8, 4));
        assertEquals(44 + pcm.length, wavBytes.length);
        assertEquals(pcm.length, wavBytes[40]);

        // Choosing all three options sends three URIs with SEND_MULTIPLE; the first is the PNG.
        Intent all = share(activity, true, true, true);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, all.getAction());
        ArrayList<Uri> uris = all.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        byte[] png = read(uris.get(0));
        assertEquals(2048, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        Intent pictureAlone = share(activity, false, true, false);
        assertEquals(Intent.ACTION_SEND, pictureAlone.getAction());
        assertEquals("image/png", pictureAlone.getType());

        // The jalrino view's own share button skips the dialog. phone_size gives a 1080-wide PNG,
        // and the read grant flag lets the receiving app open the content URI.
        activity.jalrinoView.setShareable(true);
        activity.jalrinoView.getShareButton().performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.phone_size).performClick();
        idle();
        Intent picture = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", picture.getType());
        byte[] phonePng = read(picture.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1080, BitmapFactory.decodeByteArray(phonePng, 0, phonePng.length).getWidth());
        assertTrue((picture.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aSharedFileOpensAsATemporaryIdeaAndIsImported() throws Exception {
        Idea idea = storedIdea();
        // A fixed creation date that differs from the insert time shows that the archive carries
        // the date through.
        idea.setCreationDate(new java.util.Date(86_400_000L));
        // The archive is built from a copy, and then the idea is deleted, so only importing can
        // bring it back.
        File songnote = app.shareableIdeaDataModel.exportArchive("shared", idea.copy(), app.getCacheDir(), app);
        app.ideaDataModel.deleteIdea(idea);
        // The file arrives as content, as another app shares it.
        Uri shared = Uri.parse("content://shared/idea.songnote");
        java.io.FileInputStream sharedStream = new java.io.FileInputStream(songnote);
        shadowOf(app.getContentResolver()).registerInputStream(shared, sharedStream);

        IdeaViewActivity activity = view(new Intent(Intent.ACTION_VIEW, shared).setClass(app, IdeaViewActivity.class)).get();
        // The activity must close the shared stream once it has read it.
        assertFalse(sharedStream.getChannel().isOpen());
        assertTrue(activity.isTemporaryIdea);
        assertEquals(idea.getCreationDate(), activity.idea.getCreationDate());
        assertEquals("My song", activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.importButton.getVisibility());
        // A temporary idea shows the import button and is not marked favourite.
        assertFalse(activity.idea.getFavorite());

        activity.importButton.performClick();
        idle();

        Idea stored = app.ideaDataModel.findIdeaById(idea.getId());
        assertNotNull(stored);
        // The imported audio file must hold exactly the original bytes.
        assertArrayEquals(pcm, Files.readAllBytes(new File(stored.getAudioPath()).toPath()));
        assertFalse(activity.isTemporaryIdea);
        assertEquals(View.GONE, activity.importButton.getVisibility());
        // After import, the intent is rewritten with the idea's id, and the screen leaves its
        // temporary state.
        assertEquals(idea.getId(), activity.getIntent().getStringExtra("IDEA_ID_EXTRA"));
    }

    /**
     * Arguments come in name, content pairs; an odd count throws at namesAndContents[i + 1].
     * Content is written in the platform default charset.
     */
    private File zip(String... namesAndContents) throws Exception {
        File file = File.createTempFile("idea", ".songnote");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    private String openFileGivingItsDialog(File file) {
        // Opens a file URI that is expected to be refused. The helper confirms the error dialog,
        // checks that the viewer closes and returns the dialog text.
        IdeaViewActivity activity = view(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, IdeaViewActivity.class)).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = message(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        return message;
    }

    @Test
    public void badSharedFilesAreRefused() throws Exception {
        String refused = app.getString(R.string.dialog_import_idea_generic_error_message);
        // Refused with the generic message: an archive with no JSON entry, two JSON entries, JSON
        // without a version, and an id or audioPath containing "..".
        assertEquals(refused, openFileGivingItsDialog(zip("audio", "x")));
        assertEquals(refused, openFileGivingItsDialog(zip("a.json", "{\"version\":1}", "b.json", "{\"version\":1}")));
        assertEquals(refused, openFileGivingItsDialog(zip("a.json", "{\"id\":\"a\"}")));
        assertEquals(refused, openFileGivingItsDialog(zip("a.json", "{\"version\":1,\"id\":\"../a\"}")));
        assertEquals(refused, openFileGivingItsDialog(zip("a.json", "{\"version\":1,\"id\":\"a\",\"audioPath\":\"../../x\"}")));
        // Only version 2 gets its own unsupported-version message.
        assertEquals(app.getString(R.string.dialog_import_idea_unsupported_version_message),
                openFileGivingItsDialog(zip("a.json", "{\"version\":2,\"id\":\"a\"}")));
    }

    @Test
    public void aMissingIdeaOrRefusedReadingClosesTheViewer() throws Exception {
        // An unknown id shows the load error dialog, and confirming it closes the viewer.
        IdeaViewActivity missing = view("unknown");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_load_idea_error_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(missing.isFinishing());

        storedIdea();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.currentFragment.recyclerView.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IdeaViewActivity refused = view(open).get();
        // Request code 2 with -1 (PERMISSION_DENIED) makes the viewer finish with RESULT_CANCELED.
        refused.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});

        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, shadowOf(refused).getResultIntent());
        idle();
        TextView snackbar = home.findViewById(com.google.android.material.R.id.snackbar_text);
        // Once home receives that cancelled result, it shows permission_error.
        assertEquals(app.getString(R.string.permission_error), snackbar.getText().toString());
    }
}
