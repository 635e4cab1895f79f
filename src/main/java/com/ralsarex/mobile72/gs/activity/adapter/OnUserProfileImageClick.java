/*
 * Callback for a tap, given the tapped view and its user.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.view.View;

import com.ralsarex.mobile72.gs.data.model.User;

public interface OnUserProfileImageClick {
	public void onClick(View view, User user);
}
