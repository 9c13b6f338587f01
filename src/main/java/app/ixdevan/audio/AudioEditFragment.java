/*
 * Records and edits an idea's audio through a BraveVel widget, with a record/stop button and a
 * discard button. Loading copies the idea's audio file into the recorder's working recording file,
 * points the idea at that copy, and keeps the earlier path in originalAudioPath.
 * RecordClickListener starts or stops takes, and StopClickListener stops them through
 * stopRecording. For a take longer than 30 seconds, stopRecording instead opens a dialog served by
 * UndoListener and CancelDiscardListener. setRecordingState swaps the button icons and the status
 * bar colour between the recording and stopped looks. On destroy, the fragment stops recording,
 * writes the waveform samples back into the idea and leaves the idea pointing at the working file.
 */
package app.ixdevan.audio;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.audio.engine.AudioRecorder;
import app.main.core.files.FileUtils;
import app.ui.player.PlayerListener;
import app.talmevel.state.ActivityHolder;
import app.talmevel.state.CoordinatorProvider;
import app.bravevel.support.SaveStateTracker;
import app.bravevel.support.ScrollDirectionListener;

import com.welbeto.songnote.R;
import com.welbeto.songnote.components.bravevel.BraveVel;
import com.welbeto.songnote.components.player.Player;
import com.welbeto.songnote.model.Idea;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import io.realm.RealmList;

public class AudioEditFragment extends Fragment implements CoordinatorProvider {

    /**
     * Wall-clock milliseconds taken at the end of startRecording; stopRecording compares the time
     * since then with 30000 ms to decide whether to prompt.
     */
    public long recordStartTime = 0L;
    /**
     * May be null; it is only used to report a failed load to the activity.
     */
    public ActivityHolder activityHolder;
    /**
     * Read by onViewCreated, so an idea assigned before the view exists is loaded then. After a
     * load, its audio path names the working recording file, not the stored one.
     */
    public Idea idea;
    public CoordinatorLayout coordinatorLayout;
    public BraveVel braveVel;
    /**
     * Marked dirty when a take is kept or the audio changes without the prompt; every use checks
     * it for null first.
     */
    public SaveStateTracker discardCallback;
    public FloatingActionButton recordButton;
    public FloatingActionButton discardButton;

    /**
     * Path the idea pointed at before being switched to the working copy; it stays empty until a
     * file has been loaded.
     */
    public String originalAudioPath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_audio, container, false);
    }

    @Override
    public void onDestroy() {
        // Passing (true, false) takes the no-prompt branch of stopRecording. The recording is
        // stopped and the player paused before the waveform is copied into the idea and the path
        // is reset.
        this.stopRecording(true, false);
        this.braveVel.player.pause();
        this.saveAudioView();
        this.updateAudioFilePath();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the one RecordClickListener uses. An empty grantResults array, as from
        // an interrupted request, counts as denied, and one denied entry among several, e.g.
        // {GRANTED, DENIED}, also blocks recording.
        if (requestCode == 0) {
            boolean permissionsGranted;
            if (grantResults.length > 0) {
                permissionsGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }
            } else {
                permissionsGranted = false;
            }
            if (permissionsGranted) {
                this.startRecording();
            } else {
                Snackbar
                        .make(
                                this.coordinatorLayout,
                                this.getResources().getString(R.string.permission_error),
                                Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under "TrackPosition" and read back at the end of onViewCreated.
        final int trackPosition = this.braveVel.getTrackPosition();
        outState.putInt("TrackPosition", trackPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        this.braveVel = view.findViewById(R.id.audio_edit);
        this.recordButton = view.findViewById(R.id.record_btn);
        this.discardButton = view.findViewById(R.id.discard_btn);
        // Of all player callbacks only onReset reacts, by showing a generic error snackbar; the
        // rest are empty.
        this.braveVel.setOnPlayerStateChangeListener(new PlayerListener() {
            @Override
            public void onReset() {
                final AudioEditFragment fragment = AudioEditFragment.this;
                Snackbar
                        .make(
                                fragment.coordinatorLayout,
                                fragment.getResources().getString(R.string.generic_error),
                                Snackbar.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onPrevious() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPositionChange(int current, boolean force) {
            }

        });
        // A recorder reset also puts the buttons and status bar back in the stopped state, so the
        // UI does not stay in recording mode.
        this.braveVel.setOnRecordListener(new AudioRecorder.RecordingCallback() {
            @Override
            public void onReset() {
                final AudioEditFragment fragment = AudioEditFragment.this;
                Snackbar
                        .make(
                                fragment.coordinatorLayout,
                                fragment.getResources().getString(R.string.generic_error),
                                Snackbar.LENGTH_SHORT)
                        .show();
                AudioEditFragment.this.setRecordingState(false);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

        });
        this.recordButton.setOnClickListener(new RecordClickListener(this));
        this.discardButton.setOnClickListener(new StopClickListener(this));
        // The discard button stays hidden until setRecordingState(true) shows it.
        this.discardButton.hide();
        // A load failure is sent to Crashlytics and, only when a holder is set, shown by the
        // activity; the view still finishes setting up.
        try {
            this.loadAudioFile(this.idea);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            if (this.activityHolder != null) {
                this.activityHolder.activity.showLoadIdeaError();
            }
        }
        final NestedScrollView scrollView = view
                .findViewById(R.id.scrollView);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        scrollView
                .setOnScrollChangeListener(
                        new ScrollDirectionListener(activity));
        this.braveVel.getAudioView().setMustScrollPosition(false);
        // Restored after loadAudioFile so the saved position applies to the track that was just
        // loaded.
        if (savedInstanceState != null) {
            int trackPosition = savedInstanceState.getInt("TrackPosition");
            this.braveVel.setTrackPosition(trackPosition);
        }
    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return this.coordinatorLayout;
    }

    /**
     * The buttons are null-checked, but getActivity() and getContext() are not, so the fragment
     * must be attached when this runs. Setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clearing
     * FLAG_TRANSLUCENT_STATUS lets setStatusBarColor take effect. The accent colour marks
     * recording and the primary dark colour marks stopped.
     */
    public void setRecordingState(final boolean isRecording) {
        if (isRecording) {
            if (this.discardButton != null) {
                this.discardButton.show();
            }
            if (this.recordButton != null) {
                this.recordButton.setImageResource(R.drawable.ic_stop);
            }
            final Window window = this.getActivity().getWindow();
            final int statusColor = ContextCompat.getColor(this.getContext(), R.color.colorAccent);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusColor);
        } else {
            if (this.discardButton != null) {
                this.discardButton.hide();
            }
            if (this.recordButton != null) {
                this.recordButton.setImageResource(R.drawable.ic_microphone);
            }
            final Window window = this.getActivity().getWindow();
            final int statusColor = ContextCompat.getColor(this.getContext(), R.color.colorPrimaryDark);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusColor);
        }
    }

    /**
     * Called when the pager selects page 1. The discard button is hidden only while a recording
     * runs, and the record button is always hidden.
     */
    public void resetButtons() {
        if (this.discardButton != null && this.braveVel.isRecording()) {
            this.discardButton.hide();
        }
        if (this.recordButton != null) {
            this.recordButton.hide();
        }
    }

    /**
     * Replaces, rather than appends to, the idea's stored samples with the widget's current
     * content; without an idea nothing happens.
     */
    public final void saveAudioView() {
        if (this.idea != null) {
            Log.d("AUDIO EDIT FRAGMENT", "Saving audio view");
            this.idea.getAudioView().clear();
            this.idea.getAudioView().addAll(this.braveVel.getAudioViewContent());
        }
    }

    /**
     * Always sets the idea's path to the working recording file, whatever path it held before.
     */
    public final void updateAudioFilePath() {
        if (this.idea != null) {
            final File recordingFile = AudioRecorder.getRecordingFile();
            Log.d("AUDIO EDIT FRAGMENT", "Setting audio file path from: " + this.idea.getAudioPath() + " to: " + recordingFile.getPath());
            this.idea.setAudioPath(recordingFile.getPath());
        }
    }

    /**
     * After a save the idea points at its stored audio file: that file becomes the original one,
     * and the idea goes back to the working copy that the recorder keeps editing.
     */
    public void ideaUpdated() {
        if (this.idea != null) {
            this.originalAudioPath = this.idea.getAudioPath();
            this.updateAudioFilePath();
        }
    }

    /**
     * The idea is stored even when it is null or the view is not created yet. Nothing else happens
     * in those cases or when the idea's file does not exist.
     */
    public void loadAudioFile(final Idea idea) throws IOException {
        this.idea = idea;
        if (idea != null && this.braveVel != null) {
            Log.d("AUDIO EDIT FRAGMENT", "Handle audio file");
            final File file = new File(idea.getAudioPath());
            if (file.exists()) {
                Log.d("AUDIO EDIT FRAGMENT", "Audio file = " + file.getPath() + " exists, loading it...");
                final BraveVel braveVel = this.braveVel;
                final RealmList<Short> audioView = idea.getAudioView();
                final AudioRecorder audioRecorder = braveVel.recorder;
                // The idea's audio is copied into the working recording file.
                final File workingFile = AudioRecorder.getRecordingFile();
                // True when the idea already points at the working file, as after an earlier load
                // or an ideaUpdated call; then the recorder is not reset.
                final boolean onWorkingCopy = file.getAbsolutePath().equals(workingFile.getAbsolutePath());
                if (!onWorkingCopy) {
                    audioRecorder.reset();
                }
                audioRecorder.ensureTempDir();
                if (!workingFile.exists()) {
                    workingFile.createNewFile();
                }
                FileUtils.copy(file, workingFile);
                // The recorder is made to continue from the copied file. pauseOffsets gets a
                // single entry equal to its length, so a 48000-byte file gives [48000], and later
                // takes add their offsets after it.
                audioRecorder.recordingFile = workingFile;
                audioRecorder.pauseOffsets.clear();
                audioRecorder.pauseOffsets.add(audioRecorder.recordingFile.length());
                braveVel.player.setAudioSource(braveVel.recorder.recordingFile);
                braveVel.setAudioViewContent(audioView);
                // contentSizes starts with one entry, the loaded sample count, parallel to
                // pauseOffsets, so UndoListener can drop the last take's entry from both.
                braveVel.contentSizes.clear();
                braveVel.contentSizes.add(braveVel.getAudioViewContent().size());
                Log.d("AUDIO EDIT FRAGMENT", "Loaded audio file!");
                final File recordingFile = AudioRecorder.getRecordingFile();
                Log.d("AUDIO EDIT FRAGMENT", "Changing idea path from: " + idea.getAudioPath() + " to: " + recordingFile.getPath());
                // An idea already on the working copy keeps the original path noted before.
                if (!onWorkingCopy) {
                    this.originalAudioPath = idea.getAudioPath();
                }
                idea.setAudioPath(recordingFile.getPath());
                Log.d("AUDIO EDIT FRAGMENT", "Done");
            }
        }
    }

    /**
     * The screen-on flag and the recording look are set before the recorder starts, and both are
     * undone if it throws.
     */
    public final void startRecording() {
        // Keep the screen on while recording.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRecordingState(true);
        final BraveVel braveVel = this.braveVel;
        Objects.requireNonNull(braveVel);
        try {
            final AudioRecorder audioRecorder = braveVel.recorder;
            audioRecorder.startRecording();
            final Player player = braveVel.player;
            // Playback controls and seeking are disabled so the player cannot move while
            // recording; a playing track is paused.
            player.playButton.setEnabled(false);
            player.previousButton.setEnabled(false);
            player.nextButton.setEnabled(false);
            if (player.playing) {
                player.pause();
            }
            braveVel.trackView.seekBar.seekEnabled = false;
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing records, so the screen and the buttons go back to the stopped state.
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.setRecordingState(false);
        }
        // Set even when starting failed.
        this.recordStartTime = System.currentTimeMillis();
    }

    /**
     * continuePlaying keeps the player ready afterwards; discardChoice allows the long-take
     * prompt. Example: stopping 45000 ms after start with both true shows the prompt.
     */
    public void stopRecording(final boolean continuePlaying, final boolean discardChoice) {
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRecordingState(false);
        // After more than 30 seconds of recording, ask before discarding the last take.
        if (continuePlaying
                && discardChoice
                && System.currentTimeMillis() - this.recordStartTime
                > 30000L) {
            // The prompt path stops the widget with false whatever continuePlaying was, then
            // leaves keeping or dropping the take to the dialog buttons.
            final BraveVel braveVel = this.braveVel;
            if (braveVel != null) {
                braveVel.stopRecording(false);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), R.style.dialogTheme);
            builder.setTitle(R.string.dialog_discard_current_recorded_audio_title);
            builder.setMessage(R.string.dialog_discard_current_recorded_audio_message);
            builder
                    .setPositiveButton(R.string.dialog_discard,
                            new UndoListener(this));
            builder.setNegativeButton(R.string.dialog_cancel, new CancelDiscardListener(this));
            builder.create().show();
        } else {
            // Example: the discard button after 10000 ms arrives here with (true, true) and marks
            // nothing dirty. The record button always arrives here with (false, true), because its
            // continuePlaying is false, and marks the tracker dirty.
            final BraveVel braveVel = this.braveVel;
            if (braveVel != null) {
                braveVel.stopRecording(continuePlaying);
            }
            if (!continuePlaying) {
                final SaveStateTracker discardCallback = this.discardCallback;
                if (discardCallback != null) {
                    discardCallback.setDirty(true);
                }
            }
        }
    }

}
