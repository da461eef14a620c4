/*
 * Holds one theme's settings as a plain mutable bean: nothing is set at construction, so each
 * field stays null or 0 until its setter runs, and each getter returns whatever was last set.
 */
package com.belvevik.luul.ui.theme;

/**
 * A theme: its name, the background drawable, and the colour resources of the action bar and the
 * sliding menu.
 */
public class Skin {

    private String skinName;
    private String displayName;
    private int icon;
    private String resourceName;
    /**
     * backgroundResource and the two colours are plain ints, stored and returned unchanged with no
     * check, so 0 reads back if a setter was never called.
     */
    private int backgroundResource;
    private int actionBarColor;
    private int slidingMenuColor;

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public void setActionBarColor(int actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public int getSlidingMenuColor() {
        return slidingMenuColor;
    }

    public void setSlidingMenuColor(int slidingMenuColor) {
        this.slidingMenuColor = slidingMenuColor;
    }
}
