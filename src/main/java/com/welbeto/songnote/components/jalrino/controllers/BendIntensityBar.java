/*
 * A vertical column of buttons, one per BendIntensity value, each labelled from LABELS by the
 * value's ordinal. A click marks only that button as selected and then tells the listener, if one
 * is set. setActiveButton marks a button from code without notifying anyone.
 */
package com.welbeto.songnote.components.jalrino.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.JalrinoNotation.BendIntensity;

/**
 * The four bend intensities, one button each, above the bend button that opened it.
 */
public class BendIntensityBar extends FrameLayout {

    public interface BendIntensityListener {
        void onBendIntensityChange(BendIntensity intensity);
    }

    /**
     * Indexed by ordinal, so it needs one label per BendIntensity value, in declaration order.
     */
    private static final String[] LABELS = {"1/2", "full", "1 1/2", "2"};

    public BendIntensityListener listener;
    /**
     * Sized from the enum, so every ordinal has a slot.
     */
    public final Button[] buttons = new Button[BendIntensity.values().length];

    public BendIntensityBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(R.id.linear_layout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 4 dp converted to pixels, for example 12 px at density 3.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setBackgroundResource(R.color.colorCardBackground);
        for (final BendIntensity intensity : BendIntensity.values()) {
            Button button = new Button(context);
            button.setText(LABELS[intensity.ordinal()]);
            button.setBackgroundResource(R.drawable.key_background);
            button.setOnClickListener(v -> {
                // The selection changes before the listener runs, so the listener already sees the
                // new button marked.
                setActiveButton(intensity);
                if (listener != null) {
                    listener.onBendIntensityChange(intensity);
                }
            });
            buttons[intensity.ordinal()] = button;
            linearLayout.addView(button);
        }
        addView(linearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnBendIntensityChangeListener(BendIntensityListener listener) {
        this.listener = listener;
    }

    /** Marks the button of the given intensity; null marks none. */
    public void setActiveButton(BendIntensity intensity) {
        // Every button's state is set, which also clears the previous selection.
        for (BendIntensity each : BendIntensity.values()) {
            buttons[each.ordinal()].setSelected(each == intensity);
        }
    }
}
