/*
 * Lays out one equal-width button per Controls.Direction in a row and passes each click, with its
 * direction, to the Controls set as listener. Clicks made before a listener is set are dropped.
 */
package com.welbeto.songnote.components.jalrino.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.jalrino.controllers.Controls;

import com.welbeto.songnote.R;

/**
 * Four buttons that move the cursor left, up, right and down.
 */
public class JoystickButtons extends LinearLayout {
    /**
     * Indexed by direction ordinal, so it needs one entry per Controls.Direction value, in the
     * same order.
     */
    private static final String[] LABELS = {"<", "^", ">", "v"};

    public Controls listener;

    public JoystickButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final Controls.Direction direction : Controls.Direction.values()) {
            Button button = new Button(context);
            button.setText(LABELS[direction.ordinal()]);
            button.setBackgroundResource(R.drawable.key_background);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setOnClickListener(v -> {
                // listener is read at click time, so a listener set after construction still
                // receives clicks.
                if (listener != null) {
                    listener.onJoystickClick(direction);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnJoystickClickListener(Controls listener) {
        this.listener = listener;
    }
}
