/*
 * Robolectric tests for the label picker, which is started with a "LABELS" list of checked label
 * names. It lists every label from the data model with a checkbox and sends back the checked names
 * as RESULT_OK on back. It creates new labels through a dialog and closes behind an error dialog
 * when the extra is absent. open() builds and idles the picker, and rows() reads the visible rows
 * with their check state.
 */
package com.welbeto.songnote.ui.ixdevan.info.labelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LabelSelectActivityTest {
    private final SongNoteApplication app = (SongNoteApplication) RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Passing null leaves the extra out entirely. An empty list still counts as given, and then no
     * error dialog appears.
     */
    private LabelSelectActivity open(ArrayList<String> checked) {
        Intent intent = new Intent(app, LabelSelectActivity.class);
        if (checked != null) {
            intent.putStringArrayListExtra("LABELS", checked);
        }
        LabelSelectActivity activity = Robolectric.buildActivity(LabelSelectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the laid-out rows in screen order and appends "+" to each checked name, so both the
     * order and the check state compare as one list, for example "Jazz+".
     */
    private static List<String> rows(LabelSelectActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.labelName)).getText().toString();
            rows.add(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox)).isChecked() ? name + "+" : name);
        }
        return rows;
    }

    /**
     * With "Jazz" pre-checked, the rows read Blues, Jazz+, rock. Clicking row 2 checks "rock" and
     * clicking row 1 unchecks "Jazz", so back returns only "rock".
     */
    @Test
    public void labelsAreListedIgnoringCaseAndTheCheckedOnesGoBack() {
        app.labelDataModel.insertLabel("rock", null, null, null);
        app.labelDataModel.insertLabel("Blues", null, null, null);
        app.labelDataModel.insertLabel("Jazz", null, null, null);
        LabelSelectActivity activity = open(new ArrayList<>(List.of("Jazz")));
        assertEquals(List.of("Blues", "Jazz+", "rock"), rows(activity));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(2).performClick();
        list.getChildAt(1).performClick();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("rock"), shadowOf(activity).getResultIntent().getStringArrayListExtra("LABELS"));
    }

    /**
     * A name that already exists keeps the dialog open and shows the unique label error on its
     * input layout. A new name closes the dialog and adds the label as a checked row, sorted
     * before "Rock".
     */
    @Test
    public void theAddButtonCreatesACheckedLabelAndShowsErrorsInTheField() {
        app.labelDataModel.insertLabel("Rock", null, null, null);
        LabelSelectActivity activity = open(new ArrayList<>());

        activity.findViewById(R.id.add_btn).performClick();
        AlertDialog dialog = activity.createLabelDialog;
        TextView input = dialog.findViewById(R.id.input_text);
        input.setText("Rock");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        com.google.android.material.textfield.TextInputLayout layout = dialog.findViewById(R.id.input_layout);
        assertEquals(app.getString(R.string.unique_label_error), layout.getError().toString());

        input.setText("Folk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(!dialog.isShowing());
        assertEquals(List.of("Folk+", "Rock"), rows(activity));
    }

    /**
     * With no "LABELS" extra, the picker shows the load error, and its positive button finishes
     * the picker.
     */
    @Test
    public void withoutTheLabelsExtraADialogClosesThePicker() {
        LabelSelectActivity activity = open(null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_load_labels_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
    }
}
