/*
 * Manages a LinearLayout of clickable icons used as a floating menu. add creates a FloatMenuItem,
 * wraps its icon in an ImageView and inserts it into the container at the item's order. A click
 * forwards that item to the single registered OnFloatMenuSelectedListener. show and hide only
 * toggle the container's visibility.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 *
 * 悬浮框管理类
 */
public class FloatMenuPanel {
    private Context context;
    private LinearLayout menuPanel;
    private OnFloatMenuSelectedListener listener;

    public FloatMenuPanel(Context context, LinearLayout container) {
        this.context = context;
        this.menuPanel = container;
    }

    public FloatMenuItem add(int id, int order, int iconId, CharSequence title) {
        final FloatMenuItem item = new FloatMenuItem(id, iconId, order, title);
        ImageView iv = getTextMenu(item);
        // order is used as the child index, so it must be between 0 and the current child count,
        // or ViewGroup.addView throws. Two items added with order 0 end up in reverse order of
        // adding.
        menuPanel.addView(iv, item.getOrder());
        return item;
    }

    public void setOnFloatMenuSelectedListener(OnFloatMenuSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 隐藏悬浮框
     */
    public void hide() {
        menuPanel.setVisibility(View.GONE);
    }

    /**
     * 显示悬浮框
     */
    public void show() {
        menuPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 创建菜单项图标，点击时通知选择监听
     */
    private ImageView getTextMenu(final FloatMenuItem item) {
        final ImageView iv = new ImageView(context);
        // A width of 0 with weight 1 gives every icon an equal share of a horizontal row. The
        // margins are 10 raw pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        iv.setLayoutParams(lp);
        iv.setImageResource(item.getIcon());
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after add still receives clicks.
                // With none set, clicks are ignored.
                if (listener != null) {
                    listener.onFloatMenuSelected(item);
                }
            }
        });
        return iv;
    }
}
