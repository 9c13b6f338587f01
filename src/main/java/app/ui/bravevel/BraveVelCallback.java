/*
 * Implements RecordingHost without adding methods; it only holds the BraveVel editor passed to its
 * constructor.
 */
package app.ui.bravevel;

import app.audio.engine.AudioRecorder.RecordingHost;

import com.welbeto.songnote.components.bravevel.BraveVel;

public final class BraveVelCallback implements RecordingHost {

    public final BraveVel editor;

    public BraveVelCallback(BraveVel editor) {
        this.editor = editor;
    }
}
