/*
 * Declares the events a label list reports to its owner: selection, rename and deletion.
 */
package app.label.adapter;

import com.welbeto.songnote.model.Label;

public interface LabelAdapterCallbacks {
    void onLabelSelected(Label label);

    void onLabelRenamed(Label label, String name);

    void onLabelDeleted(Label label);
}
