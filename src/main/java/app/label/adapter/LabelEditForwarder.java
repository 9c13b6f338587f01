/*
 * Turns one row's edit events into label-level callbacks on the adapter's listener, pairing each
 * event with the label bound to that row.
 */
package app.label.adapter;

import com.welbeto.songnote.model.Label;

import app.label.events.LabelEditCallbacks;

public class LabelEditForwarder implements LabelEditCallbacks {
    public final LabelListAdapter callbacks;
    public final Label label;

    public LabelEditForwarder(LabelListAdapter callbacks, Label label) {
        this.callbacks = callbacks;
        this.label = label;
    }

    /**
     * Maps to a deletion, because the interface documents this event as the delete icon tap during
     * editing.
     */
    @Override
    public void onEditStarted() {
        // The listener is read at event time, so one set after binding still receives events; with
        // no listener or an invalid label, nothing is sent.
        if (this.callbacks.listener != null && label.isValid()) {
            this.callbacks.listener.onLabelDeleted(this.label);
        }
    }

    @Override
    public void onTextSubmitted(String name) {
        if (this.callbacks.listener != null && label.isValid()) {
            this.callbacks.listener.onLabelRenamed(this.label, name);
        }
    }

    @Override
    public void onEditCanceled() {
        if (this.callbacks.listener != null && label.isValid()) {
            this.callbacks.listener.onLabelSelected(this.label);
        }
    }
}
