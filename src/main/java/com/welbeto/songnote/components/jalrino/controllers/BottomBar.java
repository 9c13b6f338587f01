/*
 * Builds the symbols bar in code. A collapsed row holds the open button; over it, in the same
 * FrameLayout, sits a hidden panel with the close button, the bend buttons and a scrolling row for
 * the other actions. Every action button gets a BottomBarSymbolClickListener with this bar, its
 * action and the button itself. Opening and closing go to BottomBarShowListener and
 * BottomBarHideListener. createToggleAnimator builds an alpha fade of animationDuration, and
 * setNote marks the buttons that match an element.
 */
package com.welbeto.songnote.components.jalrino.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.ui.jalrino.controllers.BottomBarHideListener;
import app.ui.jalrino.controllers.BottomBarShowListener;
import app.ui.jalrino.controllers.BottomBarSymbolClickListener;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.JalrinoNotation;

/**
 * A collapsed row with a button that reveals the panel of symbols (legato, slides, bends) and
 * modifiers (harmonic, vibrato, palm mute, tapping) for the note at the cursor.
 */
public class BottomBar extends FrameLayout {

    /**
     * Order matters: LABELS and actionButtons are indexed by ordinal, and PRE_BEND through
     * BEND_RELEASE must stay together for the bend range check. setNote compares these names with
     * the element's symbol and modifier.
     */
    public enum BottomBarAction {
        LEGATO, PRE_SLIDE_UP, PRE_SLIDE_DOWN, SLIDE_UP, SLIDE_DOWN, PRE_BEND, PRE_BEND_RELEASE, BEND,
        BEND_RELEASE, HARMONIC, VIBRATO, PALM_MUTE, TAPPING
    }

    public interface BottomBarActionListener {
    }

    public interface BottomBarCloseListener {
    }

    /**
     * One label per action, in the same order as BottomBarAction.
     */
    private static final String[] LABELS = {"Leg", "PS up", "PS down", "S up", "S down", "PB", "PBR", "B", "BR",
            "H", "V", "PM", "T"};

    public BottomBarActionListener actionListener;
    public BottomBarCloseListener closeListener;
    /**
     * In milliseconds, as ObjectAnimator.setDuration takes it.
     */
    public long animationDuration = 300;
    public final Button[] actionButtons = new Button[BottomBarAction.values().length];
    public final ImageButton openButton;
    public final ImageButton closeButton;
    public final LinearLayout panel;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.colorPrimaryLight);
        LinearLayout collapsedRow = new LinearLayout(context);
        openButton = new ImageButton(context);
        openButton.setImageResource(R.drawable.ic_symbols);
        openButton.setContentDescription(context.getString(R.string.symbols));
        collapsedRow.addView(openButton);
        addView(collapsedRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        panel = new LinearLayout(context);
        panel.setBackgroundResource(R.color.colorPrimaryLight);
        closeButton = new ImageButton(context);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setContentDescription(context.getString(R.string.close));
        panel.addView(closeButton);
        // The bends sit on the panel itself, so that a bend button's x is its place on the bar and the
        // intensity bar opens above it; the other buttons scroll in the rest of the row.
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        LinearLayout buttons = new LinearLayout(context);
        for (BottomBarAction action : BottomBarAction.values()) {
            Button button = new Button(context);
            button.setText(LABELS[action.ordinal()]);
            button.setBackgroundResource(R.drawable.key_background);
            // Both minimums are cleared: setMinWidth belongs to TextView and setMinimumWidth to
            // View, and either one alone can keep a default width. This lets short labels such as
            // H stay narrow.
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setOnClickListener(new BottomBarSymbolClickListener(this, action, button));
            actionButtons[action.ordinal()] = button;
            // The bends are ordinals 5 to 8 (PRE_BEND, PRE_BEND_RELEASE, BEND, BEND_RELEASE);
            // LEGATO, ordinal 0, goes to the scrolling row.
            boolean bend = action.ordinal() >= BottomBarAction.PRE_BEND.ordinal()
                    && action.ordinal() <= BottomBarAction.BEND_RELEASE.ordinal();
            (bend ? panel : buttons).addView(button);
        }
        scrollView.addView(buttons);
        // Width 0 with weight 1 gives the scroll view whatever width the close and bend buttons
        // leave.
        panel.addView(scrollView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // INVISIBLE keeps the panel in layout, so its buttons have their positions before it is
        // first shown.
        panel.setVisibility(INVISIBLE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        openButton.setOnClickListener(new BottomBarShowListener(this, openButton, panel));
        closeButton.setOnClickListener(new BottomBarHideListener(this, closeButton, collapsedRow, panel));
    }

    public void setOnBottomBarActionListener(BottomBarActionListener listener) {
        actionListener = listener;
    }

    public void setOnBendBarCloseListener(BottomBarCloseListener listener) {
        closeListener = listener;
    }

    /** Fades the target out when hiding, in when showing. */
    public static Animator createToggleAnimator(BottomBar bar, View target, boolean hiding) {
        // Hiding animates alpha from 1 to 0 and showing from 0 to 1, each starting from that value
        // whatever the current alpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", hiding ? 1f : 0f, hiding ? 0f : 1f);
        animator.setDuration(bar.animationDuration);
        return animator;
    }

    /** Marks the buttons of the element's symbol and modifier; null marks none. */
    public void setNote(JalrinoNotation.JalrinoElement element) {
        for (BottomBarAction action : BottomBarAction.values()) {
            String name = action.name();
            // String.valueOf turns a null symbol or modifier into "null", which no action name
            // equals. A symbol of BEND marks the B button.
            boolean selected = element != null && (name.equals(String.valueOf(element.getSymbol()))
                    || name.equals(String.valueOf(element.getModifier())));
            actionButtons[action.ordinal()].setSelected(selected);
        }
    }
}
