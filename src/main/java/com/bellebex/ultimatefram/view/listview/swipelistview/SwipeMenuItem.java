/*
 * Holds how one swipe-menu button looks: its background drawable, title, title colour, title size
 * and width. SwipeMenuListView reads these getters each time it binds a row and turns each item
 * into a centred text button. The title size goes through CompatTextView.setTextSize, and the
 * width goes through Compatible.compatibleSize.
 */
package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}. The width and title size are design sizes (1920 design
 * height), converted through Compatible.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private Drawable mBackground;
    private CharSequence mTitle;
    private int mTitleColor = Color.WHITE;
    /**
     * Default title size, in design units. CompatTextView converts it to pixels when the button is
     * built.
     */
    private int mTitleSize = 50;
    /**
     * Default width, in design units. It becomes pixels through Compatible.compatibleSize when the
     * row lays out its buttons.
     */
    private int mWidth = 200;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    /**
     * @param res a drawable or colour resource
     */
    public void setBackground(int res) {
        // The resource is resolved at once, so the drawable must exist when this is called. Each
        // button later draws a copy made from its constant state.
        mBackground = mContext.getResources().getDrawable(res);
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleSize(int size) {
        mTitleSize = size;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
