/*
 * Holds the id, icon resource, position and title of one float menu entry; FloatMenuPanel.add
 * creates each one.
 */
package com.ralsarex.mobile72.gs.activity.base;

public class FloatMenuItem {
    private int itemId;
    private int iconId;
    private CharSequence name;
    private int order;
    /**
     * The parameter order (id, iconId, order, title) differs from FloatMenuPanel.add's (id, order,
     * iconId, title).
     */
    public FloatMenuItem(int id, int iconId, int order, CharSequence title) {
        this.name = title;
        this.iconId = iconId;
        this.itemId = id;
        this.order = order;
    }


    public CharSequence getTitle() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getIcon() {
        return iconId;
    }

    public int getItemId() {
        return itemId;
    }

}
