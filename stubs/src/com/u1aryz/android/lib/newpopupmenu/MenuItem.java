/*
 * Stand-in for newpopupmenu's MenuItem (com.u1aryz.android.lib.newpopupmenu), which no registry
 * serves: an entry of a PopupMenu with an id, a title and an optional icon.
 */
package com.u1aryz.android.lib.newpopupmenu;

import android.graphics.drawable.Drawable;

public class MenuItem {

    private final int mItemId;
    private final String mTitle;
    private Drawable mIcon;

    MenuItem(int itemId, String title) {
        mItemId = itemId;
        mTitle = title;
    }

    public int getItemId() {
        return mItemId;
    }

    String getTitle() {
        return mTitle;
    }

    Drawable getIcon() {
        return mIcon;
    }

    public MenuItem setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }
}
