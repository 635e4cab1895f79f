package com.ralsarex.mobile72.gs.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;

import java.util.Date;

/**
 * A list whose footer asks for the next data: tap it, or push the list up past its end by more
 * than the footer's height and let go. The footer shows refreshing until onRefreshComplete.
 */
public class PushToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_TAP = 0;
	private static final int STATE_PUSH = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private View mFooterView;
	private ImageView mImage;
	private View mProgress;
	private TextView mText;
	private TextView mUpdatedAt;
	private OnRefreshListener mListener;
	private int mState = -1;
	private float mStartY;

	public PushToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mImage = (ImageView) mFooterView.findViewById(R.id.pull_to_refresh_image);
		mProgress = mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_updated_at);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mState != STATE_REFRESHING) {
					refresh();
				}
			}
		});
		addFooterView(mFooterView, null, false);
		setState(STATE_TAP);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mUpdatedAt.setVisibility(VISIBLE);
		mUpdatedAt.setText("更新于: " + DateFormat.format("MM-dd kk:mm", new Date()));
		setState(STATE_TAP);
	}

	private void refresh() {
		setState(STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void setState(int state) {
		if (state == mState)
			return;
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		mImage.setVisibility(state == STATE_PUSH || state == STATE_RELEASE ? VISIBLE : GONE);
		mImage.setRotation(state == STATE_PUSH ? 180 : 0);
		mText.setText(state == STATE_REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == STATE_RELEASE ? R.string.pull_to_refresh_release_label
						: state == STATE_PUSH ? R.string.push_to_refresh_push_label
								: R.string.pull_to_refresh_tap_label);
	}

	private boolean isFooterShown() {
		return getLastVisiblePosition() == getCount() - 1
				&& mFooterView.getBottom() <= getHeight() - getPaddingBottom();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mState != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isFooterShown()) {
					if (mStartY < 0)
						mStartY = ev.getY();
					setState(mStartY - ev.getY() > mFooterView.getHeight() ? STATE_RELEASE : STATE_PUSH);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mState == STATE_RELEASE) {
					refresh();
				} else {
					setState(STATE_TAP);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setState(STATE_TAP);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
