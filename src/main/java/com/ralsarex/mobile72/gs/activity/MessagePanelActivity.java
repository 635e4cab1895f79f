/*
 * Lets the user write a reply that starts with a fixed prefix and the replied-to name, keeps that
 * prefix from being deleted, lets emoticons be inserted at the cursor, and returns the finished
 * text to the caller. onCreate builds the prefix from the "replyed_name" extra and records its
 * length in readOnlyLength. The delete-key guard and the empty-reply check both read that length.
 * An emoticon panel is toggled by a button, and the back key closes it before the activity itself
 * handles the key.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.widget.EmoticonPanel;

public class MessagePanelActivity  extends BaseActivity {
	
	/**
	 * Length of the whole prefix text set in onCreate; both the delete-key listener and the send
	 * button compare against it.
	 */
	private int readOnlyLength;
	private EmoticonPanel emoticonPanel;
	private EditText inputMessageView;
	private View replyBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.leavemessage_board);
        inputMessageView = (EditText)findViewById(R.id.input_message);
        // The caller must supply extras containing "replyed_name"; the name is used directly to
        // build the prefix and the span bounds.
        String name = getIntent().getExtras().getString("replyed_name");
        SpannableStringBuilder ssb = new SpannableStringBuilder("回复"+name+":");
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
        // The span runs from offset 2 to 2 + name length, so it colors exactly the name after the
        // two-character prefix; a name of length 3 gives span 2..5, which leaves the trailing
        // colon uncolored.
        ssb.setSpan(fcs,2,name.length()+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        inputMessageView.setText(ssb);
        // Measured after setText so that it covers the prefix, the name and the colon.
        readOnlyLength = inputMessageView.getEditableText().length();
        // Puts the cursor at the end so typing begins after the prefix.
        inputMessageView.setSelection(readOnlyLength,readOnlyLength);
        // keep the "reply to" prefix from being deleted
        inputMessageView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The delete key is swallowed when the text length equals the prefix length or the
				// cursor stands inside or right after the prefix.
				if(keyCode == KeyEvent.KEYCODE_DEL){
					int length = inputMessageView.getEditableText().length();
					if(length == readOnlyLength || inputMessageView.getSelectionEnd() <= readOnlyLength){
						// Returning true consumes the key event, so the EditText never performs
						// the deletion.
						return true;
					}
					else{
					    return false;
					}
				}
				else{
					return false;
				}
			}
		});
        replyBtn = findViewById(R.id.send_btn);
        emoticonPanel = (EmoticonPanel)findViewById(R.id.emoticon_panel);
        emoticonPanel.setOnEmoticonClickListener(new EmoticonPanel.OnEmoticonClickListener() {
			
			@Override
			public void onEmotionItemClick(SpannableString spannableStr) {
				// Inserts at selection start without removing a selected range; any spans carried
				// by the SpannableString are inserted with it.
				int index = inputMessageView.getSelectionStart();
				Editable edit = inputMessageView.getEditableText();
				edit.insert(index,spannableStr);
			}
		});
        findViewById(R.id.emoticon_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (emoticonPanel.isShown()){
					emoticonPanel.setVisibility(View.GONE);
				}
				else{
					emoticonPanel.setVisibility(View.VISIBLE);
					// Only the opening branch hides the soft keyboard; closing the panel leaves
					// the keyboard state as it is.
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					if(imm.isActive()){  
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0); //强制隐藏键盘  
					} 
				}
			}
		});
        replyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = inputMessageView.getEditableText().toString();
				 // The reply counts as empty when the trimmed text is exactly as long as the
				 // prefix, meaning nothing was typed after it.
				 if (content.trim().length() == readOnlyLength){
			            AlertUtil.showText(MessagePanelActivity.this, "回复内容不能为空");
			        } else {
			            // getIntent returns the launching intent, so its original extras,
			            // including the name, go back to the caller along with "reply_content".
			            Intent intent =getIntent();
			            intent.putExtra("reply_content", content);
			            setResult(RESULT_OK, intent);
			            finish();
			            // Called right after finish() to set the exit transition.
			            overridePendingTransition(R.anim.pull_bottom_to_top, R.anim.pull_top_to_bottom);
			        }
			}
		});
	}
	    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
		// The first back press only closes an open emoticon panel and consumes the key; only when
		// the panel is hidden does the key reach the base handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && emoticonPanel.isShown()){
			emoticonPanel.setVisibility(View.GONE);
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
