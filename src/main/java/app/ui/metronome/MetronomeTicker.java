/*
 * Plays a four-beat metronome pattern from two sounds loaded into a SoundPool: tick on beat 1 and
 * tock on beats 2 to 4. A TickThread bound to the ticker loops until it is interrupted. It reads
 * bpm and advances beat and streamId, fields it shares with the ticker.
 */
package app.ui.metronome;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.welbeto.songnote.R;

public class MetronomeTicker {

    public final int tickSoundId;
    public final int tockSoundId;

    /**
     * Volatile so that a change from another thread reaches the tick loop; it must stay above
     * zero, because the loop divides by it.
     */
    public volatile int bpm = 100;
    /**
     * Counts from 1 to 4; the loop wraps 5 back to 1.
     */
    public int beat = 1;
    public SoundPool soundPool = null;
    public TickThread tickThread = null;
    // The stream of the click that sounds last, as play returns it.
    public int streamId = 0;

    public MetronomeTicker(Context context) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();

        tickSoundId = soundPool.load(context, R.raw.tick, 1);
        tockSoundId = soundPool.load(context, R.raw.tock, 1);
    }

    public class TickThread extends Thread {
        // A tick happens every `beatInterval`. The beats per minute are in variable `bpm`.
        @Override
        public void run() {
            int beatInterval;
            // Starting at 0 makes the first pass play a click at once.
            long lastTick = 0;

            while (!isInterrupted()) {
                // Recomputed on every pass, so a new bpm applies from the next beat: 100 bpm gives
                // 600 ms and 120 bpm gives 500 ms.
                beatInterval = 60000 / bpm;

                if (System.currentTimeMillis() - lastTick >= beatInterval) {
                    if (beat > 4) {
                        beat = 1;
                    }

                    if (beat == 1) {
                        if (soundPool != null) {
                            // Stopping the last stream keeps clicks from overlapping when the
                            // interval is shorter than the sound.
                            soundPool.stop(streamId);
                            streamId = soundPool.play(tickSoundId, 0.99f, 0.99f, 1, 0, 1);
                        }
                    } else {
                        if (soundPool != null) {
                            soundPool.stop(streamId);
                            streamId = soundPool.play(tockSoundId, 0.99f, 0.99f, 1, 0, 1);
                        }
                    }

                    beat++;
                    lastTick = System.currentTimeMillis();
                }
            }
        }
    }
}
