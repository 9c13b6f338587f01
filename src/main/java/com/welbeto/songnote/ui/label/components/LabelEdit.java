/*
 * A list row for a single label name that switches between a read-only view and an edit mode.
 * updateEditState is the one method that changes the icons, the background, the focus and the soft
 * keyboard; setEditable, focus changes and clicks on the icon and the check box all end up there.
 * When edit mode ends with submit set and the name is valid, a changed name goes to the
 * LabelEditCallbacks listener through onTextSubmitted. setInvalid shows a warning, and the next
 * text edit clears it.
 */
package com.welbeto.songnote.ui.label.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.label.events.LabelEditActionListener;
import app.label.events.LabelEditCallbacks;

import com.welbeto.songnote.R;

public class LabelEdit extends LinearLayout {

    public final ImageView labelIcon;
    public final EditText nameEdit;
    public final ImageView checkBox;
    public final RelativeLayout rootLayout;
    /**
     * Can be null; every callback checks for null before it is called.
     */
    public LabelEditCallbacks changeListener;
    public final TextView warningText;
    /**
     * True while the row is in edit mode. updateEditState sets it before it changes focus.
     */
    public boolean editable = false;
    public boolean valid = true;
    /**
     * Holds the last name set or submitted; on submit the text is compared with it to decide
     * whether the listener is called.
     */
    public String label = "";


    public LabelEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_item_label, this, true);

        checkBox = findViewById(R.id.checkBox);
        labelIcon = findViewById(R.id.imageViewLabelIcon);
        nameEdit = findViewById(R.id.labelName);
        rootLayout = findViewById(R.id.layout);
        warningText = findViewById(R.id.label_warning);
        // Starts from any text the inflated layout already holds.
        label = nameEdit.getText().toString();

        // Editor actions from the keyboard, such as pressing done, are passed with this row to
        // LabelEditActionListener.
        nameEdit.setOnEditorActionListener(new LabelEditActionListener(this));

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including one from setLabel, makes the row valid again and hides the
                // warning, so a name rejected through setInvalid can be submitted after it is
                // changed.
                valid = true;
                warningText.setVisibility(View.GONE);
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // updateEditState sets editable before calling requestFocus or clearFocus, so the
                // focus change it causes finds the two equal and does not enter it a second time.
                if (editable != hasFocus) {
                    setEditable(hasFocus);
                }

                // Each loss of focus reports onEditCanceled, including the one caused by
                // clearFocus when a submit ends edit mode.
                if (!hasFocus && changeListener != null) {
                    changeListener.onEditCanceled();
                }
            }
        });

        labelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this icon shows ic_delete and a tap only calls onEditStarted;
                // outside edit mode a tap opens editing.
                if (editable) {
                    Log.d("LABEL", "Must delete item");
                    if (changeListener != null) {
                        changeListener.onEditStarted();
                    }
                }
                else {
                    setEditable(true);
                }
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mode; leaving edit mode here goes through setEditable and therefore
                // submits.
                setEditable(!editable);
            }
        });
    }

    public void setLabel(String label) {
        this.label = label;
        nameEdit.setText(label);
    }

    public String getLabel() {
        // Gives the current text of the box, which can differ from the stored label during an
        // edit.
        return nameEdit.getText().toString();
    }

    /**
     * errorId is a string resource shown in the warning text; valid remains false until the text
     * changes.
     */
    public void setInvalid(int errorId) {
        Log.d("LABEL EDIT", "Set invalid");
        valid = false;
        warningText.setText(errorId);
        warningText.setVisibility(View.VISIBLE);
    }

    public void updateEditState(boolean editable, boolean submit) {
        this.editable = editable;
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (editable) {
            labelIcon.setImageResource(R.drawable.ic_delete);
            checkBox.setImageResource(R.drawable.ic_check);
            rootLayout.setBackgroundResource(R.color.colorCardBackground);
            nameEdit.requestFocus();
            nameEdit.setSelection(nameEdit.getText().length());
            // Forces the soft keyboard open once the text box has focus and the cursor is at the
            // end of the text.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        else {
            labelIcon.setImageResource(R.drawable.ic_label);
            checkBox.setImageResource(R.drawable.ic_pencil);
            rootLayout.setBackgroundResource(android.R.color.transparent);
            nameEdit.clearFocus();
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

            // The listener is called when the name has changed or is empty; for example, old
            // "Rock" and new "Rock" make no call, while new "" makes one even if the old name was
            // also "".
            if (submit && valid) {
                Log.d("LABEL", "Must update item");
                String newLabel = nameEdit.getText().toString();
                Log.d("LABEL", "New = " + newLabel + " Old = " + label);
                if (!label.equals(newLabel) || newLabel.isEmpty()) {
                    label = newLabel;

                    Log.d("LABEL", "Calling callback");
                    if (changeListener != null) {
                        changeListener.onTextSubmitted(newLabel);
                    }
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A row detached while editing leaves edit mode without submitting, which also hides the
        // keyboard.
        if (editable) {
            updateEditState(false, false);
        }
    }

    public void setEditable(boolean editable) {
        // Leaving edit mode through this method always asks for a submit, which still depends on
        // valid.
        updateEditState(editable, true);
    }

    public void setOnLabelChangedListener(LabelEditCallbacks callback) {
        this.changeListener = callback;
    }
}
