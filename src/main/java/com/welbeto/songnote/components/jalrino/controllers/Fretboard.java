/*
 * Builds a vertical keypad with one button per FretboardKey, in two rows, and keeps the
 * insert-mode flag that the insert key toggles and shows as its selected state. Each button's
 * click goes to a FretboardClickListener made for this view and that key. actionListener holds the
 * callback given to setOnFretboardActionListener.
 */
package com.welbeto.songnote.components.jalrino.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.jalrino.controllers.FretboardClickListener;

import com.welbeto.songnote.R;

/**
 * The keys that write a fret at the cursor: the digits, X (muted), backspace and insert, which
 * switches the insert mode before it is handled.
 */
public class Fretboard extends LinearLayout {

    public enum FretboardKey {
        FRET_0, FRET_1, FRET_2, FRET_3, FRET_4, FRET_5, FRET_6, FRET_7, FRET_8, FRET_9,
        FRET_X, BACKSPACE, INSERT
    }

    public interface FretboardActionListener {
        void onFretboardAction(FretboardKey key, boolean newCursor);
    }

    /**
     * Indexed by key ordinal, so it must list all 13 labels in the same order as FretboardKey.
     */
    private static final String[] LABELS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "X", "DEL", "INS"};

    public FretboardActionListener actionListener;
    public boolean inserting = false;
    public final Button[] keys = new Button[FretboardKey.values().length];

    public Fretboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (FretboardKey key : FretboardKey.values()) {
            // A new row starts at ordinals 0 and 7, so FRET_0 to FRET_6 fill the first row and
            // FRET_7 to INSERT fill the second; ordinal 0 comes first, so row is set before any
            // button is added.
            if (key.ordinal() % 7 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button button = new Button(context);
            button.setText(LABELS[key.ordinal()]);
            button.setBackgroundResource(R.drawable.key_background);
            // Both minimum widths are cleared so that weight 1 with width 0 can shrink every key
            // to an equal share of its row.
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            final FretboardClickListener listener = new FretboardClickListener(this, key);
            if (key == FretboardKey.INSERT) {
                button.setOnClickListener(v -> {
                    setInserting(!inserting);
                    listener.onClick(v);
                });
            } else {
                button.setOnClickListener(listener);
            }
            keys[key.ordinal()] = button;
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnFretboardActionListener(FretboardActionListener listener) {
        actionListener = listener;
    }

    public boolean isInserting() {
        return inserting;
    }

    public void setInserting(boolean inserting) {
        this.inserting = inserting;
        // The insert key is highlighted while inserting; keys is filled in the constructor, so
        // this needs a fully built view.
        keys[FretboardKey.INSERT.ordinal()].setSelected(inserting);
    }
}
