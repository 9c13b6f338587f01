/*
 * Writes the bar's progress plus offset into the text view, but only for user drags, so
 * programmatic setProgress calls such as TextToSeekBarWatcher's do not write back.
 */
package app.bravevel.support;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Writes the SeekBar progress, shifted by an offset, into the TextView
 */
public final class SeekBarTextSync implements SeekBar.OnSeekBarChangeListener {

	public final TextView target;
	public final int offset;
	
	public SeekBarTextSync(TextView target, int offset) {
		this.target = target;
		this.offset = offset;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress 5 with offset 1 shows "6".
			int number = progress + offset;
			target.setText(String.valueOf(number));

			// Moves the cursor to the end of the new text so further typing appends.
			if (target instanceof EditText) {
				((EditText)target).setSelection(target.length());
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
