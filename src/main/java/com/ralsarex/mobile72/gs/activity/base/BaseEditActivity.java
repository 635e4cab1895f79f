/*
 * Gives compose screens a length-capped text field with a live remaining-count label, plus helpers
 * to hide the keyboard and to insert emoticons as image spans. initedittext reads getlimit() once
 * for the filter but again on every count update, so the limit must stay constant or the label and
 * the cap disagree.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base of the compose screens. A subclass sets tv_text_limit and the field that getedittext
 * returns before it calls initedittext.
 */
public abstract class BaseEditActivity extends BasetaskActivity {

	/** Shows how many characters are still allowed. */
	protected TextView tv_text_limit;
	/** Whether the subclass's emoticon grid is open. */
	protected boolean openflag = false;

	public abstract EditText getedittext();

	public abstract int getlimit();

	/**
	 * Caps the text at getlimit() characters and keeps tv_text_limit at the count left.
	 */
	protected void initedittext() {
		EditText edit = getedittext();
		// setFilters replaces any filters already on the field.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getlimit()) });
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showlimit(s.length());
			}
		});
		// Shows the count once at setup, since the watcher fires only on later edits; with a limit
		// of 140 and 20 characters present, the label reads 120.
		showlimit(edit.length());
	}

	private void showlimit(int length) {
		tv_text_limit.setText(String.valueOf(getlimit() - length));
	}

	/** Hides the soft keyboard. */
	protected void closeInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Inserts the face tag at the cursor, drawn as the face image. */
	protected void editInsertBitmap(int resId, String name) {
		SpannableString face = new SpannableString(name);
		// The span covers the whole tag, so the text keeps the name and only its display is the
		// image.
		face.setSpan(new ImageSpan(this, resId, ImageSpan.ALIGN_BOTTOM), 0, name.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		EditText edit = getedittext();
		// getSelectionStart is -1 when there is no cursor, and Math.max then inserts at 0.
		edit.getEditableText().insert(Math.max(0, edit.getSelectionStart()), face);
	}
}
