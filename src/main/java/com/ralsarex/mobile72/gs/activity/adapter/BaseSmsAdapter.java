/*
 * Adapter base that shows a name and a content text, coloring every occurrence of the current
 * keywords blue in both. A null or empty keywords value shows both texts unstyled.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseSmsAdapter extends BaseAdapter {

	protected String keywords;

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	protected void setnameandcontent(TextView tv_name, TextView tv_content,
			String name, String content) {
		if (TextUtils.isEmpty(keywords)) {
			tv_name.setText(name);
			tv_content.setText(content);
		}else
			setkeywords(tv_name, tv_content, name, content);
	}
	protected void setkeywords(TextView tv_name, TextView tv_content,
			String name, String content) {
		SpannableString spanname = new SpannableString(name);
		SpannableString spancontent = new SpannableString(content);
		// keywords are matched literally, not as a regular expression
		Pattern p = Pattern.compile(Pattern.quote(keywords));
		Matcher m = p.matcher(spanname);
		// Each non-overlapping match gets its own span; with keywords "ab" and name "abab", the
		// spans cover 0 to 2 and 2 to 4.
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			spanname.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_name.setText(spanname);
		m = p.matcher(spancontent);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			spancontent.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_content.setText(spancontent);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed on to BaseAdapter.
		if(observer!=null)
			super.unregisterDataSetObserver(observer);
	}
}
