/*
 * Edits a Jalrino's text fields plus tempo, string count and capo, and hands them back to the
 * caller. onCreate reads the values from the starting intent, fills the text boxes and sets each
 * seek bar's progress, and ties every seek bar to a text view through FileUtils.bindSeekBar.
 * Tapping OK in the menu rebuilds an intent under the same keys, taking the three numbers from
 * their text views rather than from the seek bars, and returns it with RESULT_OK. The close icon
 * returns RESULT_CANCELED with no data.
 */
package com.welbeto.songnote.ui.ixdevan.jalrino;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.main.core.files.FileUtils;
import app.bravevel.support.KeyboardHelper;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Jalrino;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Lets the user edit a jalrino's title, subtitle, artist, comment, tuning, tempo, string count
 * and capo, then returns them under the same extra keys it was started with.
 */
public class EditJalrinoInfoActivity extends AppCompatActivity {

    /**
     * The views stay in public fields so that onOptionsItemSelected and onPause can read them
     * later; they are null until onCreate has run.
     */
    public EditText titleEdit;
    public EditText subtitleEdit;
    public EditText artistEdit;
    public EditText commentEdit;
    public EditText tuningEdit;
    public EditText tempoEdit;
    public SeekBar tempoSeekBar;
    public SeekBar stringsSeekBar;
    public SeekBar capoSeekBar;
    public TextView stringsCountView;
    public TextView capoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_jalrino_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title leaves only the close icon and the menu on the toolbar.
        toolbar.setTitle("");
        // Once the toolbar is the support action bar, a tap on this icon reaches
        // onOptionsItemSelected as android.R.id.home and cancels the edit.
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // getStringExtra gives null for a missing key, and setInputText then leaves that field as
        // the layout defines it.
        final String title = intent.getStringExtra("TITLE");
        final String subtitle = intent.getStringExtra("SUBTITLE");
        final String artist = intent.getStringExtra("ARTIST");
        final String comment = intent.getStringExtra("COMMENT");
        final String tuning = intent.getStringExtra("TUNING");
        // Defaults when the caller omits an extra.
        final int tempo = intent.getIntExtra("TEMPO", Jalrino.DEFAULT_BPM);
        final int numberOfStrings = intent.getIntExtra("NUMBER_OF_STRINGS", Jalrino.DEFAULT_NUMBER_OF_STRINGS);
        final int capo = intent.getIntExtra("CAPO", Jalrino.DEFAULT_CAPO_FRET);

        Log.d(EditJalrinoInfoActivity.class.getSimpleName(), title + " " + subtitle + " " + artist + " " + comment + " " + tempo + " " + numberOfStrings + " " + capo);

        titleEdit = findViewById(R.id.title);
        TextInputLayout titleLayout = findViewById(R.id.input_layout_title);
        // Fills the box through setInputText, which skips the hint animation while the text is
        // set.
        setInputText(titleLayout, titleEdit, title);

        subtitleEdit = findViewById(R.id.subtitle);
        TextInputLayout subtitleLayout = findViewById(R.id.input_layout_subtitle);
        setInputText(subtitleLayout, subtitleEdit, subtitle);

        artistEdit = findViewById(R.id.artist);
        TextInputLayout artistLayout = findViewById(R.id.input_layout_artist);
        setInputText(artistLayout, artistEdit, artist);

        commentEdit = findViewById(R.id.comment);
        TextInputLayout commentLayout = findViewById(R.id.input_layout_comment);
        setInputText(commentLayout, commentEdit, comment);

        tuningEdit = findViewById(R.id.tuning);
        TextInputLayout tuningLayout = findViewById(R.id.input_layout_tuning);
        setInputText(tuningLayout, tuningEdit, tuning);

        tempoEdit = findViewById(R.id.tempo);
        tempoSeekBar = findViewById(R.id.tempo_seek_bar);
        FileUtils.bindSeekBar(tempoSeekBar, tempoEdit, Jalrino.MIN_BPM, Jalrino.MAX_BPM);
        // The seek bar starts at the minimum tempo, so tempo 120 gives progress 90; the text box
        // carries the exact value.
        tempoSeekBar.setProgress(tempo - Jalrino.MIN_BPM);
        // The text is set after the progress so the box ends up showing the exact tempo from the
        // intent.
        tempoEdit.setText(String.valueOf(tempo));

        stringsCountView = findViewById(R.id.tv_strings);
        stringsSeekBar = findViewById(R.id.strings_seek_bar);
        // The layout may lack this seek bar; progress is counted up from MIN_NUMBER_OF_STRINGS, so
        // progress 0 stands for the minimum string count.
        if (stringsSeekBar != null) {
            stringsSeekBar.setProgress(numberOfStrings - Jalrino.MIN_NUMBER_OF_STRINGS);
        }
        stringsCountView.setText(String.valueOf(numberOfStrings));

        FileUtils.bindSeekBar(stringsSeekBar, stringsCountView, Jalrino.MIN_NUMBER_OF_STRINGS, Jalrino.MAX_NUMBER_OF_STRINGS);

        capoView = findViewById(R.id.tv_capo);
        capoSeekBar = findViewById(R.id.capo_seek_bar);
        if (capoSeekBar != null) {
            // Capo progress is the fret itself, in the range 0 to MAX_CAPO_FRET given to
            // bindSeekBar below.
            capoSeekBar.setProgress(capo);
        }
        capoView.setText(String.valueOf(capo));
        FileUtils.bindSeekBar(capoSeekBar, capoView, 0, Jalrino.MAX_CAPO_FRET);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_jalrino_info_toolbar, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // R ids are not constants here, so they are compared one by one.
        if (id == android.R.id.home) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
        } else if (id == R.id.action_ok) {
                // An empty tempo box, or one with more digits than an int holds, is sent back as 0
                // so the Integer parse does not throw; any other non-numeric text would still throw.
                String tempo = tempoEdit.getText().toString();
                // Nine digits always fit, since 999,999,999 is below the int limit of
                // 2,147,483,647; a ten-digit entry such as 1234567890 is returned as 0.
                if (tempo.isEmpty() || tempo.length() > 9) {
                    tempo = "0";
                }

                Intent result = new Intent();
                result.putExtra("TITLE", titleEdit.getText().toString());
                result.putExtra("SUBTITLE", subtitleEdit.getText().toString());
                result.putExtra("ARTIST", artistEdit.getText().toString());
                result.putExtra("COMMENT", commentEdit.getText().toString());
                result.putExtra("TUNING", tuningEdit.getText().toString());
                result.putExtra("TEMPO", Integer.valueOf(tempo));
                // The string count and capo are parsed from the text views, so those views must
                // hold plain integers when OK is tapped.
                result.putExtra("NUMBER_OF_STRINGS", Integer.valueOf(stringsCountView.getText().toString()));
                result.putExtra("CAPO", Integer.valueOf(capoView.getText().toString()));
                setResult(RESULT_OK, result);
                finish();
                return true;
        }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, using titleEdit to
        // reach the window.
        KeyboardHelper.hideKeyboard(this.getApplicationContext(), titleEdit);
    }

    /**
     * Hint animation is off only while the text is set, so the floating hint goes to its raised
     * place at once; if the layout, the box or the text is null, nothing happens.
     */
    public final void setInputText(TextInputLayout layout, EditText edit, String text) {
        if (layout != null && edit != null && text != null) {
            layout.setHintAnimationEnabled(false);
            edit.setText(text);
            layout.setHintAnimationEnabled(true);
        }
    }
}
