package com.ralsarex.mobile72.gs.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;

import java.util.Calendar;

/**
 * Picks a year and month with minus/plus buttons. The watcher hears the month only when it is
 * confirmed; a cancelled pick is forgotten the next time the dialog shows.
 */
public class MonthPickerDialog extends AlertDialog implements View.OnClickListener {

	public interface DateWatcher {
		void onDateChanged(Calendar c);
	}

	/** The last confirmed month, and the one being edited. */
	private final Calendar mDate = Calendar.getInstance();
	private final Calendar mEdit = Calendar.getInstance();
	private TextView mYearView;
	private TextView mMonthView;
	private DateWatcher mWatcher;

	public MonthPickerDialog(Context context, boolean cancelable) {
		super(context);
		setCancelable(cancelable);
		setTitle("选择月份");
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_monthpicker, null);
		mYearView = (TextView) view.findViewById(R.id.year_display);
		mMonthView = (TextView) view.findViewById(R.id.month_display);
		view.findViewById(R.id.year_minus).setOnClickListener(this);
		view.findViewById(R.id.year_plus).setOnClickListener(this);
		view.findViewById(R.id.month_minus).setOnClickListener(this);
		view.findViewById(R.id.month_plus).setOnClickListener(this);
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDate.setTimeInMillis(mEdit.getTimeInMillis());
				if (mWatcher != null) {
					mWatcher.onDateChanged((Calendar) mDate.clone());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public void setDateWatcher(DateWatcher watcher) {
		mWatcher = watcher;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mEdit.setTimeInMillis(mDate.getTimeInMillis());
		updateDisplay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_minus:
			mEdit.add(Calendar.YEAR, -1);
			break;
		case R.id.year_plus:
			mEdit.add(Calendar.YEAR, 1);
			break;
		case R.id.month_minus:
			mEdit.add(Calendar.MONTH, -1);
			break;
		case R.id.month_plus:
			mEdit.add(Calendar.MONTH, 1);
			break;
		}
		updateDisplay();
	}

	private void updateDisplay() {
		mYearView.setText(String.valueOf(mEdit.get(Calendar.YEAR)));
		mMonthView.setText(String.valueOf(mEdit.get(Calendar.MONTH) + 1));
	}
}
