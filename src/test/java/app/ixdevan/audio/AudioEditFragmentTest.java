/*
 * Drives the audio tab of TalmeVelActivity under Robolectric: recording takes, discarding and
 * undoing them, playback and seeking, saving and reopening, and the metronome. Each test opens a
 * fresh activity with recording permissions granted. A fake microphone returns a constant level
 * and sleeps in proportion to the samples requested, so recordings grow with wall-clock time. The
 * helpers pair real sleeps with advancing the main looper, so the app's clock and posted UI
 * updates keep pace. tearDown stops any recording and removes the fake source so neither reaches
 * the next test.
 */
package app.ixdevan.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.audio.engine.AudioRecorder;
import app.bravevel.support.ScrollUtils;
import app.label.adapter.LabelFragmentTest;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.components.bravevel.BraveVel;
import com.welbeto.songnote.components.player.Player;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioEditFragmentTest {
    private SongNoteApplication app;
    private TalmeVelActivity activity;
    private AudioEditFragment fragment;
    private BraveVel braveVel;

    @Before
    public void setUp() throws Exception {
        app = (SongNoteApplication) RuntimeEnvironment.getApplication();
        // Empties the snackbar queue first, so any snackbar found later comes from this test.
        LabelFragmentTest.emptySnackbarQueue();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The microphone hears a steady level, at the pace of real audio.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every requested sample reads 8000, so both the saved PCM and the waveform are
                // predictable.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 8000);
                try {
                    // Sleeps in proportion to the request, e.g. 4410 shorts take 10 ms. Because of
                    // integer division, a request under 441 shorts does not sleep at all.
                    Thread.sleep(sizeInShorts / 441);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        open(new Intent(app, TalmeVelActivity.class));
    }

    @After
    public void tearDown() {
        // Stops a recording a test may have left running, so it does not carry into the next test.
        braveVel.recorder.stopRecording(true);
        ShadowAudioRecord.clearSource();
    }

    private void open(Intent intent) {
        // setup takes the activity through creation to resume; idling then runs the posted work
        // before any fields are read.
        activity = Robolectric.buildActivity(TalmeVelActivity.class, intent).setup().get();
        idle(100);
        // The fragment and its BraveVel are read only after setup and idling, once they exist.
        fragment = activity.audioFragment;
        braveVel = fragment.braveVel;
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that come due within the given time, advancing the paused
        // clock by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records for about the given time, in real time and in the app's clock. */
    private void recordFor(long millis) throws Exception {
        fragment.recordButton.performClick();
        // The real sleep lets the fake microphone deliver samples, and idling the same span lets
        // the app's clock and UI updates catch up.
        Thread.sleep(millis);
        idle(millis);
    }

    private File recording() {
        return AudioRecorder.getRecordingFile();
    }

    private void play() throws Exception {
        Player player = braveVel.player;
        player.playButton.performClick();
        // The thread may be null, in which case the test does not wait; otherwise join waits at
        // most 5 s for playback to finish.
        Thread thread = player.audioPlayer.playbackThread;
        if (thread != null) {
            thread.join(5000);
        }
        idle(100);
    }

    @Test
    public void recordingWritesPcmAndGrowsTheWaveform() throws Exception {
        recordFor(300);
        assertTrue(braveVel.isRecording());
        assertFalse(braveVel.audioView.content.samples.isEmpty());
        // The second click ends the take before the file is read.
        fragment.recordButton.performClick();
        idle(100);

        byte[] pcm = Files.readAllBytes(recording().toPath());
        assertTrue(pcm.length > 0);
        // An even length means the file holds whole 16-bit samples.
        assertEquals(0, pcm.length % 2);
        // 8000 as a little-endian 16-bit sample
        assertEquals(0x40, pcm[0] & 0xff);
        assertEquals(0x1f, pcm[1] & 0xff);
        // A single take ends at the file's full length, so pauseOffsets holds that one byte count.
        assertEquals(List.of((long) pcm.length), braveVel.recorder.pauseOffsets);
        // contentSizes holds the waveform size at the end of each take, one entry for each offset.
        assertEquals(List.of(braveVel.audioView.content.samples.size()), braveVel.contentSizes);
        assertTrue(activity.viewModel.saveStateHolder.getDirty());
    }

    @Test
    public void refusedRecordingShowsThePermissionError() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        fragment.recordButton.performClick();
        assertFalse(braveVel.isRecording());

        // -1 equals PackageManager.PERMISSION_DENIED, so the fragment handles a refused request.
        fragment.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        idle(100);

        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.permission_error), text.getText().toString());
    }

    @Test
    public void aRecordingFileThatCannotBeOpenedLeavesTheStoppedState() throws Exception {
        // A folder takes the recording file's place.
        assertTrue(recording().mkdirs());
        fragment.recordButton.performClick();
        // 500 ms of looper time lets the failed start run its course.
        idle(500);

        assertFalse(braveVel.isRecording());
        // The keep-screen-on window flag must be off after the failed start.
        assertEquals(0, activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(fragment.discardButton.isShown());
        // Removes the empty folder so that later tests can create the recording file.
        assertTrue(recording().delete());
    }

    @Test
    public void recordingAgainAppendsATake() throws Exception {
        recordFor(300);
        fragment.recordButton.performClick();
        // The file length after the first take, which should become the first pause offset.
        long first = recording().length();
        recordFor(300);
        fragment.recordButton.performClick();
        idle(100);

        // Each take adds one offset: the byte length of the file when that take ended.
        assertEquals(2, braveVel.recorder.pauseOffsets.size());
        assertEquals(first, (long) braveVel.recorder.pauseOffsets.get(0));
        assertEquals(recording().length(), (long) braveVel.recorder.pauseOffsets.get(1));
        assertTrue(recording().length() > first);
    }

    @Test
    public void aShortTakeIsDiscardedAtOnce() throws Exception {
        recordFor(300);
        fragment.recordButton.performClick();
        // The length and waveform size of the kept take, for comparison after the discard.
        long kept = recording().length();
        int keptSamples = braveVel.audioView.content.samples.size();

        recordFor(300);
        // The take is discarded while still recording, only 300 ms after it started, so no
        // confirmation appears and everything returns to the end of the first take.
        fragment.discardButton.performClick();
        idle(100);

        assertEquals(kept, recording().length());
        assertEquals(keptSamples, braveVel.audioView.content.samples.size());
        assertEquals(1, braveVel.recorder.pauseOffsets.size());
    }

    @Test
    public void aLongTakeIsUndoneAfterAskingAndTwiceCropsTwice() throws Exception {
        List<Long> ends = new ArrayList<>();
        for (int take = 0; take < 3; take++) {
            recordFor(250);
            fragment.recordButton.performClick();
            // ends holds the file length after each take, the points an undo should crop back to.
            ends.add(recording().length());
        }

        // Backdating the start by 31 s makes the take count as long, so the discard asks for
        // confirmation.
        fragment.recordStartTime = System.currentTimeMillis() - 31000;
        fragment.discardButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The first confirmed undo crops the third take, leaving the file at the end of the
        // second.
        assertEquals((long) ends.get(1), recording().length());
        // After the crop, the player, the waveform and the progress all return to the start.
        assertInStep(0);

        fragment.discardButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // A second confirmed undo crops again, down to the end of the first take, and only one
        // offset and one content size remain.
        assertEquals((long) ends.get(0), recording().length());
        assertEquals(List.of(ends.get(0)), braveVel.recorder.pauseOffsets);
        assertEquals(1, braveVel.contentSizes.size());
        assertEquals((int) braveVel.contentSizes.get(0), braveVel.audioView.content.samples.size());

        fragment.discardButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // Declining the dialog leaves the file unchanged.
        assertEquals((long) ends.get(0), recording().length());
    }

    @Test
    public void undoingAnEmptyTakeDoesNotCrash() throws Exception {
        // Builds by hand the state of one long take with zero bytes and zero samples, then undoes
        // it.
        fragment.recordStartTime = System.currentTimeMillis() - 31000;
        braveVel.recorder.ensureTempDir();
        recording().createNewFile();
        // The recorder is pointed at the empty file directly, since nothing was recorded.
        braveVel.recorder.recordingFile = recording();
        braveVel.recorder.pauseOffsets.add(0L);
        braveVel.contentSizes.add(0);

        fragment.discardButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // Cropping to offset 0 leaves an empty file.
        assertEquals(0, recording().length());
    }

    @Test
    public void playPreviousAndNextMoveThroughTheRecording() throws Exception {
        recordFor(300);
        fragment.recordButton.performClick();
        idle(100);
        Player player = braveVel.player;
        // The last playable position, read before playback starts.
        int end = player.getMaxTrackPosition();

        play();
        assertFalse(player.playing);
        // Playback runs to the end, allowing one unit short of it.
        assertTrue(player.getTrackPosition() >= end - 1);
        assertEquals(braveVel.trackView.seekBar.getMax(), braveVel.trackView.seekBar.getProgress());

        player.previousButton.performClick();
        idle(100);
        assertEquals(0, player.getTrackPosition());

        // Pausing brings the waveform to the position, which the player then follows to the pixel.
        player.seekTo(end / 2, true);
        player.pause();
        idle(500);
        // pixel is the number of track positions one scroll pixel spans, e.g. an end of 26460 over
        // a 441-pixel range gives 60, and the check allows two pixels.
        int pixel = end / ScrollUtils.computeMaxScroll(braveVel.audioView.getScrollView(), activity);
        assertEquals(end / 2, player.getTrackPosition(), 2 * pixel);
        // Once paused, the button shows the play icon again.
        assertEquals(R.drawable.ic_play, shadowOf(player.playButton.getDrawable()).getCreatedFromResId());

        player.nextButton.performClick();
        idle(100);
        assertEquals(end, player.getTrackPosition());
    }

    /** The player's place, the waveform's scroll and the progress, each as a fraction of its whole. */
    private void assertInStep(float expected) {
        android.widget.HorizontalScrollView scrollView = braveVel.audioView.getScrollView();
        // computeMaxScroll gives the scroll view's full range in pixels, and a zero range would
        // make the ratio below divide by zero.
        int range = ScrollUtils.computeMaxScroll(scrollView, activity);
        assertTrue(range > 0);
        // Each ratio may differ by 0.02, so a value of 0.98 still counts as the end.
        assertEquals(expected, (float) scrollView.getScrollX() / range, 0.02);
        assertEquals(expected, (float) braveVel.player.getTrackPosition() / braveVel.player.getMaxTrackPosition(), 0.02);
        assertEquals(expected, (float) braveVel.trackView.seekBar.getProgress() / braveVel.trackView.seekBar.getMax(), 0.02);
    }

    @Test
    public void afterATakeThePlayerTheWaveformAndTheProgressStartTogether() throws Exception {
        recordFor(600);
        fragment.recordButton.performClick();
        idle(100);
        // After the take stops, all three are at the start.
        assertInStep(0);

        recordFor(300);
        fragment.discardButton.performClick();
        idle(100);
        // Discarding the second take during recording leaves them at the start as well.
        assertInStep(0);

        play();
        // Playing to the end brings all three to 1.
        assertInStep(1);
    }

    @Test
    public void scrollingTheWaveformWhilePausedSeeks() throws Exception {
        recordFor(600);
        fragment.recordButton.performClick();
        idle(100);
        Player player = braveVel.player;
        // Starts from position 0, so the scroll alone sets the new position.
        player.seekTo(0, false);

        android.widget.HorizontalScrollView scrollView = braveVel.audioView.getScrollView();
        int range = ScrollUtils.computeMaxScroll(scrollView, activity);
        // While paused, a scroll is expected to seek in proportion, so half the scroll range maps
        // to half the track.
        scrollView.scrollTo(range / 2, 0);

        assertTrue(range > 0);
        // e.g. a maximum of 26460 and a range of 441 give 60 positions per pixel, and 60 times 220
        // is 13200.
        int expected = (int) ((float) player.getMaxTrackPosition() / range * (range / 2));
        // The position is rounded down to an even value, a whole two-byte sample, so 13201 would
        // become 13200.
        assertEquals(expected - expected % 2, player.getTrackPosition());
    }

    @Test
    public void savingKeepsTheAudioAndTheWaveformForTheNextOpening() throws Exception {
        recordFor(300);
        fragment.recordButton.performClick();
        idle(100);
        byte[] recorded = Files.readAllBytes(recording().toPath());
        // A copy, so later changes to the view's list do not alter the expected waveform.
        List<Short> waveform = new ArrayList<>(braveVel.audioView.content.samples);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle(100);
        Idea saved = app.ideaDataModel.findIdeaById(activity.currentIdea.getId());
        assertArrayEquals(recorded, Files.readAllBytes(new File(saved.getAudioPath()).toPath()));
        assertEquals(waveform, saved.getAudioView());

        // Reopens on the saved idea, which replaces the activity, fragment and braveVel fields.
        open(new Intent(app, TalmeVelActivity.class).putExtra("IDEA_ID_EXTRA", saved.getId()));
        assertEquals(waveform, braveVel.audioView.content.samples);
        assertArrayEquals(recorded, Files.readAllBytes(braveVel.player.audioPlayer.file.toPath()));
        play();
        // Positions count bytes, so playback should end within one 16-bit sample of the
        // recording's length.
        assertTrue(braveVel.player.getTrackPosition() >= recorded.length - 2);
    }

    @Test
    public void theMetronomeTicksAtItsTempoAndStopsWhenHidden() throws Exception {
        com.welbeto.songnote.components.metronome.Metronome metronome = activity.findViewById(R.id.metronome);
        TextView bpm = metronome.findViewById(R.id.textViewBPM);
        // The metronome starts at 120.
        assertEquals("120", bpm.getText().toString());
        metronome.findViewById(R.id.plusButton).performClick();
        assertEquals("121", bpm.getText().toString());
        metronome.findViewById(R.id.minusButton).performClick();
        metronome.findViewById(R.id.minusButton).performClick();
        // The ticker follows the buttons: 120 + 1 - 2 = 119.
        assertEquals(119, metronome.ticker.bpm);
        // The seek bar clamps its progress, so 1000 shows the top tempo of 300 and -5 shows the
        // lowest, 30.
        metronome.bpmSeekBar.setProgress(1000);
        assertEquals("300", bpm.getText().toString());
        metronome.bpmSeekBar.setProgress(-5);
        assertEquals("30", bpm.getText().toString());
        // 240 bpm: a tick and three tocks within a second
        metronome.bpmSeekBar.setProgress(240 - com.welbeto.songnote.components.metronome.Metronome.MIN_BPM);

        metronome.playButton.performClick();
        assertTrue(metronome.playing);
        // Leaves real time for the ticker to play past the first beat.
        Thread.sleep(1200);
        // Hiding the view must stop playback and clear the ticker's thread.
        metronome.setVisibility(android.view.View.GONE);

        assertFalse(metronome.playing);
        assertEquals(null, metronome.ticker.tickThread);
        org.robolectric.shadows.ShadowSoundPool soundPool = shadowOf(metronome.ticker.soundPool);
        assertTrue(soundPool.wasResourcePlayed(R.raw.tick));
        assertTrue(soundPool.wasResourcePlayed(R.raw.tock));
    }
}
