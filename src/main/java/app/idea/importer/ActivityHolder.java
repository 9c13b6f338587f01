/*
 * Holds an IdeaViewActivity reference in one final field that the constructor sets once.
 */
package app.idea.importer;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class ActivityHolder {
    public final IdeaViewActivity activity;

    public ActivityHolder(IdeaViewActivity activity) {
        this.activity = activity;
    }
}
