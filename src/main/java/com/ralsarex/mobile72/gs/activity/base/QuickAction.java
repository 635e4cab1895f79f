/*
 * Builds a horizontal popup menu. The constructor inflates the layout and a focusable PopupWindow
 * once, addActionItem appends one view per item to the track, and show measures the content to
 * centre it on the anchor, above it when there is room and otherwise below. Each item's click
 * handler captures its position at the time it was added, dismisses the window and then calls
 * whichever listener was set last. Placement comes from the size measured in show, so items added
 * while the popup is open are not allowed for.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of ActionItems in a popup over (or, without room above, under) an anchor view, with an
 * arrow pointing at the anchor. A click closes the popup and reports the item's position and id.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context mContext;
	private PopupWindow mWindow;
	private View mRootView;
	private ViewGroup mTrack;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;

	public QuickAction(Context context) {
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.quickaction, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for a touch outside to close the window.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		// The position is the list size before adding: 0 for the first item, 1 for the second.
		final int pos = mActionItems.size();
		mActionItems.add(item);
		// Inflated against mTrack without attaching, so its layout params fit the track; addView
		// attaches it afterwards.
		View view = LayoutInflater.from(mContext).inflate(R.layout.action_item, mTrack, false);
		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
			}
		});
		mTrack.addView(view);
	}

	public ActionItem getActionItem(int index) {
		return mActionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mRootView.measure(unspecified, unspecified);
		int width = mRootView.getMeasuredWidth();
		int height = mRootView.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int anchorCenter = location[0] + anchor.getWidth() / 2;
		// Centres on the anchor but clamps to the screen. With screen 480, popup 200 and anchor
		// centre 450, 350 is clamped to 280.
		int x = Math.max(0, Math.min(anchorCenter - width / 2, screenWidth - width));
		// Goes above only if the anchor's top leaves room for the whole popup; with top 300 and
		// height 120, y is 180.
		boolean onTop = location[1] >= height;
		int y = onTop ? location[1] - height : location[1] + anchor.getHeight();

		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		(onTop ? mArrowUp : mArrowDown).setVisibility(View.INVISIBLE);
		arrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// The margin is relative to the popup's left edge. With anchor centre 450, x 280 and an
		// arrow 20 wide, leftMargin is 160.
		lp.leftMargin = anchorCenter - x - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(lp);

		mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
				: R.style.Animations_PopDownMenu_Center);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
