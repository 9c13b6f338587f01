/*
 * Runnable that first calls updateControls(false) on the BraveVel behind the given controls and
 * then calls the recording callback's onReset, every time it runs.
 */
package app.ui.bravevel;

import app.audio.engine.AudioRecorder.RecordingCallback;
import com.welbeto.songnote.components.bravevel.BraveVel.BraveVelControls;

public final class BraveVelStopTask implements Runnable {

    public final BraveVelControls editor;
    public final RecordingCallback callback;

    @Override
    public final void run() {
        editor.braveVel.updateControls(false);
        this.callback.onReset();
    }

    public BraveVelStopTask(BraveVelControls editor, RecordingCallback callback) {
        this.editor = editor;
        this.callback = callback;
    }
}
