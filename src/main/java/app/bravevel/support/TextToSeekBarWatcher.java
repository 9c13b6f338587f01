package app.bravevel.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * Moves the SeekBar to the number typed into the EditText, shifted by an offset,
 * and strips leading zeros from the input.
 */
public final class TextToSeekBarWatcher implements TextWatcher {

	public final EditText input;
	public final SeekBar bar;
	public final int offset;
	
	public TextToSeekBarWatcher(EditText input, SeekBar bar, int offset) {
		this.input = input;
		this.bar = bar;
		this.offset = offset;
	}

	@Override
	public void onTextChanged(CharSequence value, int start, int before, int count) {

		// Empty input turns into "0" with the cursor after it, so the field is never left blank.
		if (value.length() == 0) {
			input.setText("0");
			input.setSelection(1);
			return;
		}

		String text = input.getText().toString();
		// Drops leading zeros but keeps the last digit, so "007" becomes "7" and "000" becomes
		// "0".
		String newText = text.replaceFirst("^0+(?!$)", "");

		if (!newText.equals(text)) {
			input.setText(newText);
			input.setSelection( newText.length() );
		}
	}

	@Override
	public void beforeTextChanged(CharSequence value, int start, int count, int after) { }

	@Override
	public void afterTextChanged(Editable value) {
		String text = input.getText().toString();

		// Only whole numbers with an optional minus move the bar, so a lone "-" is ignored. Up to
		// nine digits always fit in an int; a longer number leaves the bar where it is.
		if (text.matches("-?[0-9]{1,9}")) {
			int number = Integer.valueOf(text);
			// Subtracts the offset that SeekBarTextSync adds, so typing 6 with offset 1 sets
			// progress 5.
			bar.setProgress(number - offset);
		}
	}
}
