/*
 * Builds a title bar as a RelativeLayout holding three children it creates itself: a left
 * BadgeTextView drawn with an icon font and showing a back glyph, a centred single-line title, and
 * a right BadgeTextView. init moves the bar's own left and right padding onto the side views and
 * fixes the bar height, which setLayoutParams then forces onto whatever params arrive. Clicks on
 * the children route through this view's onClick to one OnFlexibleBarClickListener, told apart by
 * the fixed ids text1 and text2. setCustomFlexTitle swaps the generated title for a caller's view
 * and sets tvTitle to null.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.BadgeTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

public class FlexibleBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Default side padding in dp, used through ScreenInfo.dip2Px when the bar is declared with
     * zero left or right padding.
     */
    private static final float DEFAULT_PADDING = 16;
    /**
     * Side buttons; init gives them the ids text1 and text2, which onClick relies on to tell left
     * from right.
     */
    private BadgeTextView tvLeft,
            tvRight;
    private TypefaceTextView tvTitle;
    private OnFlexibleBarClickListener mFlexListener;
    /**
     * Bar height in pixels, fixed once in init.
     */
    private float mFlexHeight;
    private View mCustomTitle;


    public FlexibleBar(Context context) {
        this(context, null);
    }

    public FlexibleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // A padding of 0 counts as unset and gets the 16dp default; any other value is kept as
        // given.
        int leftPadding = (int) (getPaddingLeft() == 0 ? ScreenInfo.dip2Px(DEFAULT_PADDING) : getPaddingLeft());
        int rightPadding = (int) (getPaddingRight() == 0 ? ScreenInfo.dip2Px(DEFAULT_PADDING) : getPaddingRight());
        // The bar's own horizontal padding is cleared because the side values are reapplied inside
        // tvLeft and tvRight, so each button's bounds reach the bar edge.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());

        Context context = getContext();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlexibleBar);
        // A background from XML or a style is kept; only a bar with none gets flexBackgroundColor,
        // falling back to the c_18b4ed colour resource.
        if (getBackground() == null)
            setBackgroundColor(array.getColor(R.styleable.FlexibleBar_flexBackgroundColor, getResources().getColor(R.color.c_18b4ed)));

        // An absent or zero flexHeight means unset, so the height is then read from
        // android.R.attr.actionBarSize, resolved from attrs and the current theme.
        mFlexHeight = array.getDimension(R.styleable.FlexibleBar_flexHeight, 0);
        if (mFlexHeight == 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.actionBarSize});
            mFlexHeight = ta.getDimension(0, 0);
            ta.recycle();
        }

        array.recycle();
        tvLeft = new BadgeTextView(context);
        tvTitle = new TypefaceTextView(context);
        tvRight = new BadgeTextView(context);

        // onClick matches these ids; the title gets no id and so falls to onClick's default
        // branch.
        tvLeft.setId(android.R.id.text1);
        tvRight.setId(android.R.id.text2);

        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(CENTER_IN_PARENT);

        tvTitle.setTextSize(60);
        tvTitle.setLayoutParams(lps);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // TextView applies input filters to setText too, so a title keeps at most 16 characters,
        // e.g. a 20-character title shows its first 16; the END ellipsis applies only if those
        // still overflow the width.
        tvTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        tvTitle.setSingleLine();
        tvTitle.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_while));

        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lps.addRule(CENTER_VERTICAL);
        lps.addRule(ALIGN_PARENT_LEFT);

        // The left text keeps this icon font, so text passed later to setLeftText is drawn with it
        // as well.
        tvLeft.setTypeface(Typeface.createFromAsset(context.getAssets(), "ultimateIconfont/iconfont.ttf"));
        tvLeft.setTextSize(50);
        tvLeft.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_while));
        tvLeft.setText(R.string.text_icon_back);
        // tvLeft's trailing padding is the larger side value; e.g. with left 20px and right 40px
        // it gets 20 left and 40 right.
        tvLeft.setPadding(leftPadding, 0, Math.max(leftPadding, rightPadding), 0);
        tvLeft.setLayoutParams(lps);
        tvLeft.setBadgeVisible(false);

        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lps.addRule(CENTER_VERTICAL);
        lps.addRule(ALIGN_PARENT_RIGHT);
        // tvRight starts with rightPadding and ends with the larger side value; with left 20px and
        // right 40px it gets 40 on both sides.
        tvRight.setPadding(rightPadding, 0, Math.max(leftPadding, rightPadding), 0);
        tvRight.setLayoutParams(lps);
        tvRight.setTextSize(50);
        tvRight.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_while));
        tvRight.setBadgeVisible(false);

        addView(tvLeft);
        addView(tvTitle);
        addView(tvRight);
    }

    /**
     * Registers this bar on the side views and, while it still exists, the generated title; a view
     * passed to setCustomFlexTitle is not registered here.
     */
    public void setOnFlexibleClickListener(OnFlexibleBarClickListener listener) {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        if (tvTitle != null)
            tvTitle.setOnClickListener(this);

        mFlexListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mFlexListener != null) {
            // text1 is left, text2 is right, and any other id, which among the views registered
            // here is only the generated title, counts as a title click; with no listener set,
            // nothing happens.
            switch (v.getId()) {
                case android.R.id.text1: //left
                    mFlexListener.onLeftClickListener();
                    break;
                case android.R.id.text2: //right
                    mFlexListener.onRightClickListener();
                    break;
                default:
                    mFlexListener.onTitleClickListener();
                    break;
            }
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setRightText(int text) {
        tvRight.setText(text);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setLeftText(int text) {
        tvLeft.setText(text);
    }

    public void setTitleTextSize(float size) {
        tvTitle.setTextSize(size);
    }

    public void setRightTextSize(float size) {
        tvRight.setTextSize(size);
    }

    public void setLeftTextSize(float size) {
        tvLeft.setTextSize(size);
    }

    public void setLeftPadding(int left, int top, int right, int bottom) {
        tvLeft.setPadding(left, top, right, bottom);
    }

    public TypefaceTextView getTitleTextView() {
        return tvTitle;
    }

    public BadgeTextView getRightTextView() {
        return tvRight;
    }

    public BadgeTextView getLeftTextView() {
        return tvLeft;
    }

    public void setRightTextEnable(boolean enable) {
        tvRight.setEnabled(enable);
    }

    public void setRightTextVisible(int visible) {
        tvRight.setVisibility(visible);
    }

    public void setLeftTextColor(int color) {
        tvLeft.setTextColor(color);
    }

    public void setLeftTextColor(ColorStateList colorStateList) {
        tvLeft.setTextColor(colorStateList);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setRightTextColor(ColorStateList colorStateList) {
        tvRight.setTextColor(colorStateList);
    }

    public void setLeftBadgeCount(int count) {
        tvLeft.setBadgeCount(count);
    }

    /**
     * Centres v in the bar: RelativeLayout params keep their size and margins and gain
     * CENTER_IN_PARENT, while any other params type is replaced by wrap-content params.
     */
    public void setCustomFlexTitle(View v) {
        removeView(tvTitle);
        tvTitle = null;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).addRule(CENTER_IN_PARENT);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ((LayoutParams) params).addRule(CENTER_IN_PARENT);
        }
        v.setLayoutParams(params);
        mCustomTitle = v;
        addView(v);
    }

    public View getCustomFlexTitle() {
        return mCustomTitle;
    }

    public void setLeftBadgeVisible(boolean visible) {
        tvLeft.setBadgeVisible(visible);
    }

    public void setRightBadgeVisible(boolean visible) {
        tvRight.setBadgeVisible(visible);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The incoming height is replaced with mFlexHeight, e.g. MATCH_PARENT becomes the action
        // bar size; the params object passed in is changed in place.
        params.height = (int) mFlexHeight;
        super.setLayoutParams(params);
    }

    /**
     * Callback for the three bar regions, called from onClick on the UI thread.
     */
    public interface OnFlexibleBarClickListener {
        void onLeftClickListener();

        void onRightClickListener();

        void onTitleClickListener();
    }
}
