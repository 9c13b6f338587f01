/*
 * Builds the editor's views in code, from top to bottom: a 120 dp waveform, the progress bar and
 * the player. These are wired to one AudioRecorder through AudioPlaybackController. Recording
 * events reach this class through the controller's recordingListener, which locks the controls
 * while a take runs, records or rolls back the waveform size on each pause, and forwards every
 * event to recordListener when one is set. refresh trims pauseOffsets to the length of
 * contentSizes, and truncateSamples cuts the waveform to the last kept size.
 */
package com.welbeto.songnote.components.bravevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.audio.engine.AudioRecorder;
import app.bravevel.support.AudioPlaybackController;
import app.ui.bravevel.AudioViewTouchListener;
import app.ui.bravevel.BraveVelCallback;
import app.ui.bravevel.BraveVelStopTask;
import app.ui.player.PlayerListener;

import com.welbeto.songnote.components.player.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio editor: the waveform, the track's progress bar and the player, over one recorder whose
 * takes are appended to a single file. contentSizes holds the waveform's size at the end of each
 * kept take, in step with the recorder's pause offsets.
 */
public class BraveVel extends LinearLayout {
    public final Player player;
    public final AudioRecorder recorder;
    public final AudioView audioView;
    public final ArrayList<Integer> contentSizes = new ArrayList<>();
    /**
     * Groups the seek bar with a way back to this editor, so code given only the controls can
     * reach it.
     */
    public final BraveVelControls trackView = new BraveVelControls();
    public final AudioPlaybackController controller;
    /**
     * May be null; each callback checks it before forwarding.
     */
    public AudioRecorder.RecordingCallback recordListener;

    public class BraveVelControls {
        public final BraveVel braveVel = BraveVel.this;
        public AudioProgressBar seekBar;
    }

    public BraveVel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        audioView = new AudioView(context);
        addView(audioView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (120 * getResources().getDisplayMetrics().density)));
        trackView.seekBar = new AudioProgressBar(context, null);
        addView(trackView.seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        player = new Player(context, null);
        addView(player, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recorder = new AudioRecorder();
        recorder.host = new BraveVelCallback(this);
        controller = new AudioPlaybackController(context, player, audioView, trackView.seekBar, recorder);
        controller.recordingListener = new AudioRecorder.RecordingCallback() {
            @Override
            public void onStart() {
                // Disables play, previous and next, stops seek-bar drags, and clears the
                // waveform's locked flag while the take runs.
                updateControls(true);
                if (recordListener != null) {
                    recordListener.onStart();
                }
            }

            @Override
            public void onPause() {
                // A kept take adds its waveform size; a dropped one takes the waveform back to the
                // end of the previous take.
                if (recorder.pauseOffsets.size() > contentSizes.size()) {
                    // For example, 3 pause offsets against 2 stored sizes means the current
                    // waveform size is stored as the third.
                    contentSizes.add(audioView.content.samples.size());
                } else {
                    truncateSamples();
                }
                updateControls(false);
                // When the recorder has no file, the player keeps its previous source.
                if (recorder.recordingFile != null) {
                    player.setAudioSource(recorder.recordingFile);
                }
                // The new source starts at 0, so the waveform, and with it the progress, go there too.
                audioView.setScrollPosition(0);
                if (recordListener != null) {
                    recordListener.onPause();
                }
            }

            @Override
            public void onReset() {
                // Stopping is left to BraveVelStopTask, which is given the controls and the
                // outside listener.
                new BraveVelStopTask(trackView, recordListener).run();
            }
        };
        audioView.getScrollView().setOnTouchListener(new AudioViewTouchListener(audioView));
        trackView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code is ignored here, so only a drag seeks.
                if (fromUser) {
                    // Computed as a long so the product cannot overflow an int. For example,
                    // progress 50 of max 100 on a track of 240000 seeks to 120000.
                    controller.seekTo((int) ((long) progress * player.getMaxTrackPosition() / seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    public boolean hasAudio() {
        return !audioView.content.samples.isEmpty();
    }

    public AudioView getAudioView() {
        return audioView;
    }

    public int getTrackPosition() {
        return player.getTrackPosition();
    }

    public void setTrackPosition(final int trackPosition) {
        // Posted, so the seek runs on the UI thread after work already queued there.
        post(() -> controller.seekTo(trackPosition));
    }

    public void setOnPlayerStateChangeListener(PlayerListener listener) {
        controller.stateListener = listener;
    }

    public void setOnRecordListener(AudioRecorder.RecordingCallback listener) {
        recordListener = listener;
    }

    /**
     * Returns the live list, not a copy, so changes show after the waveform's next update.
     */
    public List<Short> getAudioViewContent() {
        return audioView.content.samples;
    }

    /** Shows a copy of the given waveform. */
    public void setAudioViewContent(List<Short> samples) {
        // The list is cleared and refilled rather than replaced, because the field is final and
        // the same list is returned by getAudioViewContent.
        audioView.content.samples.clear();
        audioView.content.samples.addAll(samples);
        // true scrolls the restored waveform back to its stored scrollPosition.
        audioView.updateContent(true);
    }

    /** Ends the take: discardTake drops it, otherwise it is kept. */
    public void stopRecording(boolean discardTake) {
        // Does nothing when no take is running.
        if (isRecording()) {
            recorder.stopRecording(discardTake);
        }
    }

    /**
     * Brings the recorder and the waveform back in step with contentSizes after the file was cut
     * back to the end of the previous take.
     */
    public void refresh() {
        // Drops pause offsets that have no stored waveform size; for example, 3 offsets and 2
        // sizes leave 2 offsets.
        while (recorder.pauseOffsets.size() > contentSizes.size()) {
            recorder.pauseOffsets.remove(recorder.pauseOffsets.size() - 1);
        }
        truncateSamples();
        player.setAudioSource(recorder.recordingFile);
        // The player starts from the beginning of the cut file.
        player.seekTo(0, false);
        audioView.updateContent(true);
    }

    public void updateControls(boolean recording) {
        player.playButton.setEnabled(!recording);
        player.previousButton.setEnabled(!recording);
        player.nextButton.setEnabled(!recording);
        trackView.seekBar.seekEnabled = !recording;
        // Each flag is the reverse of recording, so one call both locks and unlocks all the
        // controls.
        audioView.locked = !recording;
    }

    private void truncateSamples() {
        List<Short> samples = audioView.content.samples;
        // The last kept size, or 0 when no take was kept, which clears the whole waveform.
        int size = contentSizes.isEmpty() ? 0 : contentSizes.get(contentSizes.size() - 1);
        while (samples.size() > size) {
            // Samples are removed from the end; for example, 500 samples with a last size of 320
            // lose 180.
            samples.remove(samples.size() - 1);
        }
    }
}
