/*
 * Shows a horizontal strip of tappable action items in a popup placed to the left of an anchor
 * view. The calls must run in order: build creates the LinearLayout content view and its rounded
 * background, setActionText fills it with one item group per entry separated by thin dividers, and
 * show positions the window. Each item group carries its index as a tag. onClick reports that
 * index, together with the window's own tag and flag, to the OnActionItemClickListener, and
 * getText reads an item's text back by the same index.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

public class ActionPopupWindow extends UltimatePopupWindow implements View.OnClickListener {
    private LinearLayout mContentView;
    private OnActionItemClickListener mActionListener;

    public ActionPopupWindow(Context context) {
        // The width is ScreenInfo.getScale() times 540, truncated to int; the height follows the
        // content.
        super(context, (int) (ScreenInfo.getScale() * 540), ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        setOutsideTouchable(true);
        setAdjustInputMethod(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    private void setBackGround() {
        float radius = ScreenInfo.dip2Px(3);
        // RoundRectShape reads the eight values as x and y radius pairs, so every corner gets the
        // same 3dp radius.
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};  //top-left, top-right, bottom-right, bottom-left
        RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);
        //View.setBackground(drawable) requires api 16
        bgDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.c_676767));
        mContentView.setBackgroundDrawable(bgDrawable);
    }

    /**
     * Must run before setActionText, setContentBackGround and show, because it creates the
     * mContentView they use.
     */
    public ActionPopupWindow build() {
        mContentView = new LinearLayout(getContext());
        mContentView.setOnKeyListener(this);
        mContentView.setFocusable(true); // 设置PopupWindow可获得焦点
        mContentView.setFocusableInTouchMode(true); // 设置PopupWindow可触摸
        setContentView(mContentView);
        setBackGround();
        return this;
    }

    public ActionPopupWindow setActionText(String[][] text) {
        for (int i = 0; i < text.length; i++) {
            String[] item = text[i];
            LinearLayout itemGroup = new LinearLayout(getContext());
            itemGroup.setGravity(Gravity.CENTER);
            itemGroup.setLayoutParams(new ViewGroup.LayoutParams((int) (ScreenInfo.getScale() * 270), (int) (ScreenInfo.getScale() * 120)));

            // The first string of an item gets the larger size and a small bottom padding; any
            // later strings get the smaller size. Neither LinearLayout sets an orientation, so
            // both use the default horizontal one: items sit side by side, and so do the strings
            // inside an item.
            for (int j = 0; j < item.length; j++) {
                TypefaceTextView tv = new TypefaceTextView(getContext());
                tv.setText(item[j]);
                tv.setTextColor(Color.WHITE);
                if (j == 0) {//上方大字体
                    tv.setTextSize(60);
                    tv.setPadding((int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(2));
                } else {//下方小字体
                    tv.setTextSize(47);
                    tv.setPadding((int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5), 0);
                }
                itemGroup.addView(tv);
            }

            mContentView.addView(itemGroup);
            // onClick casts this index back to Integer and reports it as the position.
            itemGroup.setTag(i);
            itemGroup.setOnClickListener(this);
            // A divider 1px wide with 5dp top and bottom margins follows every item, so the
            // children alternate item, divider, item.
            View v = new View(getContext());
            LinearLayout.LayoutParams linLp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            linLp.setMargins(0, (int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5));
            v.setLayoutParams(linLp);
            v.setBackgroundColor(getContext().getResources().getColor(R.color.c_4d4d4d));
            mContentView.addView(v);
        }
        // Drops the divider after the last item; for three entries the children are item0,
        // divider, item1, divider, item2, so item i sits at child 2i.
        mContentView.removeViewAt(mContentView.getChildCount() - 1);
        return this;
    }

    public void setContentBackGround(Drawable bgDrawable) {
        mContentView.setBackgroundDrawable(bgDrawable);
    }

    public void show(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Puts the window's left edge its own width plus 10px to the left of the anchor's left
        // edge, top-aligned with the anchor; for an anchor at x=700 and a width of 540, the popup
        // starts at x=150.
        showAtLocation(v, Gravity.NO_GRAVITY, location[0] - getWidth() - 10, location[1]);
    }

    @Override
    public void onClick(View v) {
        if (mActionListener != null) {
            // The position comes from the clicked group's tag; the tag and flag passed along are
            // the window's own values from getTag and getFlag.
            mActionListener.onActionItemClick(this, ((Integer) v.getTag()), getTag(), getFlag());
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.mActionListener = listener;
    }

    public interface OnActionItemClickListener {
        void onActionItemClick(ActionPopupWindow view, int position, Object tag, int flag);
    }

    public CharSequence getText(int position) {
        // position is the item index reported by onClick; items and dividers alternate among the
        // children of the content view. The
        // item's second text is returned, so that item needs at least two texts.
        TextView tv = (TextView) (((ViewGroup) mContentView.getChildAt(position * 2)).getChildAt(1));
        return tv.getText();
    }


}
