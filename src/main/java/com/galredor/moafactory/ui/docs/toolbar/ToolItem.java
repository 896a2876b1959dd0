/*
 * Immutable menu entry read by the popup that shows it. Exactly one of the two icon forms is set,
 * so a reader checks getIcon for null before it falls back to getResource.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: an action id, a title and an icon given either as a resource
 * id or as a Drawable.
 */
public class ToolItem {
    /**
     * Both constructors set the id and the title; only the icon fields differ.
     */
    private int mActionId = -1;
    private String mTitle = null;
    private Drawable mIcon = null;
    private int mResource = 0;

    public ToolItem(int actionId, String title, int iconResId) {
        mActionId = actionId;
        mTitle = title;
        mResource = iconResId;
    }

    public ToolItem(int actionId, String title, Drawable icon) {
        mActionId = actionId;
        mTitle = title;
        mIcon = icon;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * null for an item made with a resource id.
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * 0 for an item made with a Drawable.
     */
    public int getResource() {
        return mResource;
    }

    /**
     * No item keeps its popup open after a click.
     */
    public boolean isSticky() {
        return false;
    }
}
