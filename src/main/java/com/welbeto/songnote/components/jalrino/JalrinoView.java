package com.welbeto.songnote.components.jalrino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.jalrino.JalrinoEventListener;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Jalrino;

/**
 * A composite view that includes a {@link JalrinoNotesView} and it's info
 */
public class JalrinoView extends LinearLayout {
    public TextView titleView = null;
    public TextView subtitleView = null;
    public TextView artistView = null;
    public TextView commentView = null;
    public TextView bpmView = null;
    public TextView capoView = null;
    public TextView tuningView = null;
    public JalrinoNotesView notesView = null;

    public ImageButton editButton;
    public ImageButton shareButton;
    public View headerView = null;
    public View configureView = null;
    public View footerView = null;

    public boolean editable = true;

    /**
     * Builds the view around an empty Jalrino so the header starts out showing the "Configure"
     * label.
     */
    public JalrinoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.jalrino_view, this, true);

        Jalrino jalrino = new Jalrino();

        // isInEditMode -> Hack to prevent from crashing at the Layout Editor
        if (!isInEditMode()) {
            this.titleView = v.findViewById(R.id.tvTitle);
            this.subtitleView = v.findViewById(R.id.tvSubtitle);
            this.artistView = v.findViewById(R.id.tvArtist);
            this.commentView = v.findViewById(R.id.tvComment);
            this.bpmView = v.findViewById(R.id.tvBPM);
            this.capoView = v.findViewById(R.id.tvCapo);
            this.tuningView = v.findViewById(R.id.tvTuning);

            this.notesView = v.findViewById(R.id.jalrinoNotesView);

            this.editButton = v.findViewById(R.id.editButton);
            this.shareButton = v.findViewById(R.id.shareButton);

            this.headerView = v.findViewById(R.id.jalrino_header);
            this.configureView = v.findViewById(R.id.configure_jalrino);
            this.footerView = v.findViewById(R.id.jalrino_footer);

            setJalrino(jalrino);

            // These run after setJalrino, and setEditable calls updateHeaderVisibility again
            // using the current editable flag.
            setShareable(false);
            setEditable(this.editable);
            setHasFooter(false);
        }
    }

    public final void updateHeaderVisibility() {
        // If the view is editable, the header depends on the jalrino info
        if (editable) {
            Jalrino tab = getJalrino();

            // The configure text is show if all info form the jalrino are empty or missing.
            // Otherwise, the header is show.

            Log.d("Jalrino", "tuning = " + tab.tuning + " - default = " + Jalrino.DEFAULT_TUNING);

            // A null text field counts as empty, and a jalrino with no tuning, as the older formats
            // give, has no numbers of its own either. Otherwise every field must hold its default
            // for the jalrino to count as empty.
            boolean empty = (tab.title == null || tab.title.isEmpty())
                    && (tab.subtitle == null || tab.subtitle.isEmpty())
                    && (tab.artist == null || tab.artist.isEmpty())
                    && (tab.comment == null || tab.comment.isEmpty())
                    && (tab.tuning == null || tab.tuning.equals(Jalrino.DEFAULT_TUNING)
                            && tab.getBpm() == Jalrino.DEFAULT_BPM
                            && tab.getNumberOfStrings() == Jalrino.DEFAULT_NUMBER_OF_STRINGS
                            && tab.getCapo() == Jalrino.DEFAULT_CAPO_FRET);

            if (empty) {
                // Hides the header and shows the configure label
                headerView.setVisibility(GONE);
                configureView.setVisibility(VISIBLE);
            } else {
                headerView.setVisibility(VISIBLE);
                configureView.setVisibility(GONE);
            }
        } else {
            // If the view is not editable, the header is always show, and
            // there is no need to show the "Configure" text.
            headerView.setVisibility(VISIBLE);
            configureView.setVisibility(GONE);
        }
    }

    public JalrinoNotesView.Cursor getCursor() {
        return notesView.getCursor();
    }

    public ImageButton getEditButton() {
        return editButton;
    }

    public ImageButton getShareButton() {
        return shareButton;
    }

    public Jalrino getJalrino() {
        return this.notesView.getJalrino();
    }

    public JalrinoNotesView getJalrinoNotesView() {
        return this.notesView;
    }

    /**
     * Changes whether this jalrino can be edited.
     *
     * @param editing
     */
    public void setEditable(boolean editing) {
        this.editable = editing;

        if (editing) {
            editButton.setVisibility(VISIBLE);
            // The cursor is hidden when the jalrino is read-only, so touches do not move it.
            this.notesView.cursor.hidden = false;
        } else {
            editButton.setVisibility(GONE);
            this.notesView.cursor.hidden = true;
        }
        // Header visibility depends on editable, so it must be recomputed after the flag changes.
        updateHeaderVisibility();
    }

    /**
     * Change if this jalrino has footer with components.
     *
     * @param has
     */
    public void setHasFooter(boolean has) {
        if (has) {
            footerView.setVisibility(VISIBLE);
        } else {
            footerView.setVisibility(GONE);
        }
    }

    public void setOnGuideChangeListener(JalrinoEventListener listener) {
        this.notesView.setOnGuideChangeListener(listener);
    }

    public void setShareable(boolean share) {
        if (share) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setJalrino(Jalrino jalrino) {
        // The jalrino is passed to the notes view twice, once before the header fields are
        // filled and once after.
        this.notesView.setJalrino(jalrino);

        // Null checks let this run on its own in edit mode, where the text views are never looked
        // up. notesView is not checked.
        if (this.titleView != null)
            this.titleView.setText(jalrino.title);
        if (this.subtitleView != null)
            this.subtitleView.setText(jalrino.subtitle);
        if (this.artistView != null)
            this.artistView.setText(jalrino.artist);
        if (this.commentView != null)
            this.commentView.setText(jalrino.comment);
        if (this.tuningView != null)
            this.tuningView.setText(jalrino.tuning);
        if (this.bpmView != null)
            this.bpmView.setText(String.valueOf(jalrino.getBpm()));
        if (this.capoView != null) {
            // A capo of 0 means no capo, so the label is hidden instead of showing zero.
            if (jalrino.getCapo() == 0) {
                this.capoView.setVisibility(GONE);
            } else {
                this.capoView.setVisibility(VISIBLE);
                this.capoView.setText(getResources().getString(R.string.capo_text_replaceable, Integer.toString(jalrino.getCapo())));
            }
        }

        this.notesView.setJalrino(jalrino);

        // Runs last so the empty test reads the jalrino the notes view now holds.
        updateHeaderVisibility();
    }
}
