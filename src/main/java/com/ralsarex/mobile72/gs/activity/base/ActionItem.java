/*
 * Holds a fixed id, title and icon for one QuickAction entry. QuickAction shows the icon and title
 * and reports the id back on a click.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction. The same item may be added to several QuickActions.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
