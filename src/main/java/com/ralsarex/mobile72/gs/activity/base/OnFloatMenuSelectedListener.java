/*
 * Callback that FloatMenuPanel invokes with the item whose icon was clicked.
 */
package com.ralsarex.mobile72.gs.activity.base;

public interface OnFloatMenuSelectedListener {

    /**
     * 悬浮事件选择监听事件
     */
    public void onFloatMenuSelected(FloatMenuItem item);
}
