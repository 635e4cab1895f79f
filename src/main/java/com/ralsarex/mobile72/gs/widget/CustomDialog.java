/*
 * Builds the dialog from R.layout.dialog_template with the customDialog style. Its title, message
 * and two buttons are filled through setters that return this, so they can be chained before show.
 */
package com.ralsarex.mobile72.gs.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;

/**
 * Dialog in the app's own frame. The setters chain; a button shows only once it is set, and a
 * click calls its listener and then closes the dialog.
 */
public class CustomDialog extends Dialog {

	private TextView mTitle;
	private TextView mMessage;

	public CustomDialog(Context context) {
		super(context, R.style.customDialog);
		setContentView(R.layout.dialog_template);
		mTitle = (TextView) findViewById(R.id.title);
		mMessage = (TextView) findViewById(R.id.message);
	}

	public CustomDialog setCustomTitle(String title) {
		mTitle.setText(title);
		return this;
	}

	public CustomDialog setMessage(String message) {
		mMessage.setText(message);
		return this;
	}

	public CustomDialog setMovementMethod(MovementMethod method) {
		// A LinkMovementMethod, for example, makes links in the message clickable.
		mMessage.setMovementMethod(method);
		return this;
	}

	public CustomDialog setPositiveButton(String text, OnClickListener listener) {
		setButton(R.id.button1, text, listener, BUTTON_POSITIVE);
		return this;
	}

	public CustomDialog setNegativeButton(String text, OnClickListener listener) {
		setButton(R.id.button2, text, listener, BUTTON_NEGATIVE);
		return this;
	}

	/**
	 * Calling this again replaces the text and the listener, since setOnClickListener keeps only
	 * the last one. which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
	 * buttons. A null listener leaves a button that only closes the dialog.
	 */
	private void setButton(int id, String text, final OnClickListener listener, final int which) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomDialog.this, which);
				}
				dismiss();
			}
		});
	}
}
