package app.jalrino.editor;

import app.ui.jalrino.JalrinoEventListener;

/**
 * Listener for guide changes in the jalrino view, holding the editor fragment it acts on.
 */
public final class GuideChangeListener implements JalrinoEventListener {
    public final JalrinoEditorFragment fragment;

    public GuideChangeListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGuideChange(int guideTop) {
        // The next scroll brings the new guide under the toolbar.
        fragment.scrollTarget = fragment.jalrinoView.getJalrinoNotesView().getTop() + guideTop - fragment.toolbarOffset;
    }
}
