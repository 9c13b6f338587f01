/*
 * Wraps an IdeaViewActivity in a single final field assigned at construction and not changed
 * afterwards.
 */
package app.idea.importer;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class ActivityRef {
    public final IdeaViewActivity activity;

    public ActivityRef(IdeaViewActivity activity) {
        this.activity = activity;
    }
}
