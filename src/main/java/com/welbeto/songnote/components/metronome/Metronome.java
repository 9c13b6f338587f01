package com.welbeto.songnote.components.metronome;

import android.content.Context;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.metronome.MetronomeDecrementListener;
import app.ui.metronome.MetronomeIncrementListener;
import app.ui.metronome.MetronomeTicker;
import app.ui.metronome.MetronomeToggleListener;

import com.welbeto.songnote.R;

/**
 * Compound view holding the tempo seek bar, the play toggle, the plus and minus buttons and tap
 * tempo; every lifecycle callback below stops playback.
 */
public class Metronome extends LinearLayout {
    public static final int MIN_BPM = 30;
    public static final int MIDDLE_BPM = 120;
    public static final int MAX_BPM = 300;

    // Layout elements
    public boolean playing = false;
    public MetronomeTicker ticker;
    public TextView bpmText;
    public SeekBar bpmSeekBar;
    public ImageButton playButton;

    public Metronome(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.metronome, this, true);

        // isInEditMode -> Hack to prevent the component from crashing at the Layout Editor
        if (!isInEditMode()) {
            ticker = new MetronomeTicker(context);
            Button tapButton;
            ImageButton plusButton, minusButton;

            bpmSeekBar = findViewById(R.id.seekBar);
            playButton = findViewById(R.id.playButton);
            plusButton = findViewById(R.id.plusButton);
            minusButton = findViewById(R.id.minusButton);
            tapButton = findViewById(R.id.tapButton);
            bpmText = findViewById(R.id.textViewBPM);

            playButton.setOnClickListener(new MetronomeToggleListener(this));
            plusButton.setOnClickListener(new MetronomeIncrementListener(this));
            minusButton.setOnClickListener(new MetronomeDecrementListener(this));

            SeekBar.OnSeekBarChangeListener bpmSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The seek bar runs from 0 to MAX_BPM - MIN_BPM, so adding MIN_BPM maps it to
                    // 30..300; progress 90 gives 120 bpm.
                    int bpm = progress + MIN_BPM;
                    bpmText.setText(String.valueOf(bpm));
                    ticker.bpm = bpm;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };
            bpmSeekBar.setOnSeekBarChangeListener(bpmSeekBarListener);

            // Anonymous class that listens to the "Tap Tempo" button clicks and estimates the
            // necessary bpm. It is also a OnClickListener.

            tapButton.setOnClickListener(new OnClickListener() {
                // The last bpm estimations
                public final int[] bpmHistory = {0, 0, 0};
                // The weight of each element
                public final int[] weights = {1, 3, 6};
                // Need to save the state
                public long lastTapTime = System.currentTimeMillis();
                // current index where the new estimation is going to be saved
                public int historyIndex = 0;

                @Override
                public void onClick(View v) {
                    long newTapTime = System.currentTimeMillis();
                    long tapInterval = newTapTime - lastTapTime;
                    // Cannot divide by 0
                    if (tapInterval <= 0) tapInterval = 1;
                    // One tap interval in milliseconds becomes beats per minute; 500 ms gives 120,
                    // and the clamp to 1 ms above caps this at 60000.
                    int newBpm = (int) (60000L / tapInterval);
                    // Saves the new bpm that will be used to estimate the current bpm
                    bpmHistory[historyIndex] = newBpm;
                    // Increments the index
                    ++historyIndex;
                    // If the index has reached the end of the array, reset it
                    if (historyIndex == bpmHistory.length) {
                        historyIndex = 0;
                    }

                    // Makes the calculation
                    int estBpm = 0;
                    // historyIndex now points at the oldest value, so the weights follow tap order
                    // and the newest value carries weight 6.
                    for (int i = 0; i < bpmHistory.length; i++) {
                        estBpm += bpmHistory[(historyIndex + i) % bpmHistory.length] * weights[i];
                    }

                    // The weights add up to 10, so this is a weighted mean. Until three taps exist
                    // the zero slots pull it down; one tap at 120 bpm gives 12.
                    estBpm = estBpm / 10;

                    // Estimates at or below MIN_BPM are dropped, which also ignores the low values
                    // from the first taps and from long pauses.
                    if (estBpm > MIN_BPM) {
                        // setProgress clamps to the seek bar max, so a very fast estimate ends at
                        // MAX_BPM. The change listener then updates the text and the ticker.
                        bpmSeekBar.setProgress(estBpm - MIN_BPM);
                    }

                    // Keeps the references for the next calculation
                    lastTapTime = newTapTime;
                }
            });

            /* Configs */
            bpmSeekBar.setMax(MAX_BPM - MIN_BPM); // from 30 to 300
            // This must come after setMax, because the default max is 100 and would clamp the
            // progress of 90 only if the max were lower.
            bpmSeekBar.setProgress(MIDDLE_BPM - MIN_BPM); // Default position, bpm = 120
        }
    }

    /**
     * The view fields are only set outside edit mode, so in the layout editor there is nothing to
     * stop.
     */
    public void stop() {
        if (isInEditMode()) {
            return;
        }
        playing = false;
        playButton.setImageResource(R.drawable.ic_play);

        // Stop the metronome
        if (ticker.tickThread != null) {
            ticker.soundPool.autoPause();
            // Interrupting and joining for at most 10 ms does not guarantee that the thread has
            // ended before the reference is cleared.
            ticker.tickThread.interrupt();
            try {
                ticker.tickThread.join(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ticker.tickThread = null;
        }
        // Resets the bar position so the next start begins on the first beat.
        ticker.beat = 1;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        stop();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stop();

        // Releases the loaded sounds
        SoundPool soundPool = ticker != null ? ticker.soundPool : null;
        if (soundPool != null) {
            // Both sounds are unloaded before release; the field is nulled so a second detach
            // skips this block.
            soundPool.unload(ticker.tickSoundId);
            ticker.soundPool.unload(ticker.tockSoundId);
            ticker.soundPool.release();
            ticker.soundPool = null;
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any visibility change stops the metronome, including becoming visible again.
        stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Stops on both gaining and losing focus, so a dialog or notification shade halts the
        // ticks.
        stop();
    }
}
