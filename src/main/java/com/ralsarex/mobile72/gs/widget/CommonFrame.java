/*
 * Inflates R.layout.common_frame into itself and routes two clicks. The commit button hands the
 * typed text to the OnCommitBtnClick listener, and the emoticon button toggles the emoticon panel,
 * hiding the soft keyboard when the panel opens. The three factory methods differ only in hint and
 * button text. Callers show the bar with showFrame and close it with hideFrame; committing neither
 * clears nor hides it, so calling clear and hideFrame is left to the caller.
 */
package com.ralsarex.mobile72.gs.widget;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;

/**
 * Bottom input bar of a stream screen (comment, share or forward): a text field, an emoticon
 * panel and a commit button. It starts hidden.
 */
public class CommonFrame extends LinearLayout implements View.OnClickListener {

	public interface OnCommitBtnClick {
		void onCommit(String content);
	}

	private EditText mInput;
	private EmoticonPanel mEmoticonPanel;
	private OnCommitBtnClick mListener;

	public CommonFrame(Context context, String hint, String commitText, OnCommitBtnClick listener) {
		super(context);
		mListener = listener;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.common_frame, this, true);
		mInput = (EditText) findViewById(R.id.commont_input);
		mInput.setHint(hint);
		TextView commit = (TextView) findViewById(R.id.commit_btn);
		commit.setText(commitText);
		commit.setOnClickListener(this);
		findViewById(R.id.insert_emoticon_btn).setOnClickListener(this);
		mEmoticonPanel = (EmoticonPanel) findViewById(R.id.emoticon_panel);
		mEmoticonPanel.setOnEmoticonClickListener(new EmoticonPanel.OnEmoticonClickListener() {
			@Override
			public void onEmotionItemClick(SpannableString spannableStr) {
				// getSelectionStart gives -1 when the field has no cursor, and the emoticon is
				// then inserted at the start.
				mInput.getEditableText().insert(Math.max(0, mInput.getSelectionStart()), spannableStr);
			}
		});
		mEmoticonPanel.setVisibility(GONE);
		setVisibility(GONE);
	}

	public static CommonFrame createCommentFrame(Context context, OnCommitBtnClick listener) {
		return new CommonFrame(context, "写评论...", "评论", listener);
	}

	public static CommonFrame createShareFrame(Context context, OnCommitBtnClick listener) {
		return new CommonFrame(context, "说点什么吧...", "分享", listener);
	}

	public static CommonFrame createForwardFrame(Context context, OnCommitBtnClick listener) {
		return new CommonFrame(context, "说点什么吧...", "转发", listener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commit_btn) {
			mListener.onCommit(mInput.getText().toString());
		} else if (isShowEmoticonPanel()) {
			hideEmoticonPanel();
		} else {
			hideInput();
			mEmoticonPanel.setVisibility(VISIBLE);
		}
	}

	public void showFrame() {
		setVisibility(VISIBLE);
		mInput.requestFocus();
	}

	public void hideFrame() {
		hideEmoticonPanel();
		hideInput();
		setVisibility(GONE);
	}

	public boolean isShowEmoticonPanel() {
		return mEmoticonPanel.getVisibility() == VISIBLE;
	}

	public void hideEmoticonPanel() {
		mEmoticonPanel.setVisibility(GONE);
	}

	public void clear() {
		mInput.setText("");
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The input field's window token names the window whose keyboard is closed.
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
	}
}
