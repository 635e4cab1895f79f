/*
 * Single-method callback interface that hands an int id to the implementer through onSelected.
 */
package com.ralsarex.mobile72.gs.activity.base;

public interface OnTabSelectedListener {
	public void onSelected(int id);
}
