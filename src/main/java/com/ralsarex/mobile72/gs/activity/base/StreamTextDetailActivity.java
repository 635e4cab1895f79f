/*
 * Base for text detail screens: it supplies a header layout and a section template, and reads the
 * stream id from the launch extras. A missing id ends the screen with a notice.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.os.Bundle;
import android.view.View;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.telnenix.api.school.android.common.StreamBean;

/**
 *
 * 文本信息详情Activity的基类
 */
public abstract class StreamTextDetailActivity<T extends StreamBean> extends
		StreamDetailBaseActivity<T> {

	public static final String EXTRAS_STREAM_ID = "stream_id";
	protected long mStreamId;

	@Override
	protected View getHeaderView() {
		return getLayoutInflater().inflate(R.layout.stream_template_header,null);
	}

	@Override
	protected String getTemplate()
	{
		// A semicolon-separated list of header sections.
		return "user;title;top_date;content;comment";
	}

	@Override
	protected void checkLayer(Bundle extras) {
		// The default of -1 means a missing extra and a stored value of -1 are treated the same.
		// Both show a notice and finish.
		mStreamId = extras.getLong(EXTRAS_STREAM_ID,-1);
		if(mStreamId == -1)
		{
			AlertUtil.showText(this, "找不到信息!");
			finish();
			return;
		}

	}
}
