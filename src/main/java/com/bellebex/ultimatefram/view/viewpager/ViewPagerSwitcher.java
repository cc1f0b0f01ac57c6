/*
 * A vertical layout that stacks a row of tab labels, a strip holding a divider line and a sliding
 * indicator bar, and a ViewPager that pages through a list of fragments. Callers set the mode,
 * texts, colors and sizes through the setters first and then call setAdapter, which checks list
 * sizes, builds the tab views for the chosen mode and attaches the pager adapter and page
 * listener. A tab click is forwarded to the pager. The pager's page-selected callback recolors
 * every tab and, in bottom mode, swaps the icon text, while its scroll callback slides the
 * indicator in normal mode. The string lists and view lists are shared state indexed by tab
 * position.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 带滑动指示switcher<br>
 * 适合于fragment 使用
 */
public class ViewPagerSwitcher extends LinearLayout implements View.OnClickListener {

    /** 一般模式 */
    public static final int MODE_NORMAL = 0;
    /** 底部菜单样式 */
    public static final int MODE_BOTTOM = 1;


    /** 记录左右滑动时上一个位置的索引，用于移动滑动索引标志 */
    private int mCurrentIndex;
    /** 底部滑动条高度 */
    private int mIndicatorHeight = 1;
    /** 底部滑动条宽度 */
    private int mIndicatorWidth;
    /** 导航背景色 */
    private int mNavigationBackgroundColor = -1;
    /** 切换时文字变化颜色联动 */
    private boolean mColorLinkage = true;

    /** 导航上文字列表 */
    private List<String> mNavigationTextList;

    /** 存放底部导航图标文字 */
    private List<String> mNavigationIconTextList;

    /** 存放底部导航图片对应的 View */
    private List<TypefaceTextView> mNavigationIconViewList;

    /** 存放底部导航图片对应的 文字，用于点击后更新图片 */
    private List<String> mNavigationSelectedIconTextList;

    /** 导航文字上的view 列表 */
    private List<TextView> mNavigationViewList;

    /** 导航指示器颜色 */
    private int mIndicatorColor;
    /** 选中时文字颜色 */
    private int mSelectedColor = getResources().getColor(R.color.c_18b4ed);
    /** 非选中时文字颜色 */
    private int mNormalColor = getResources().getColor(R.color.c_343434);
    /** 分割线颜色 */
    private int mDivideColor = getResources().getColor(R.color.c_e5e5e5);
    /** 分割线是否可见 */
    private boolean mDivideVisibility = true;
    /** 分割高度 */
    private int mDivideHeight = 1;
    /** 导航文字大小 */
    private float mTextSize = 50;
    /** 是否有竖线分割 */
    private boolean mParryVisible = true;
    /** viewPager 切换contenView */
    private ViewPager mVp;
    /** 导航指示器 */
    private View mVIndicator;
    /** 导航布局 */
    private LinearLayout mNavigationViews;
    /** 上下文 */
    private Context mContext;
    /** 分割线view */
    private View mDivide;
    /** 导航模式 */
    private int mSwitcherMode = MODE_NORMAL;
    /** 导航高度 */
    private int mNavigationViewHeight = 0;
    /** 导航点击的监听接口 */
    private OnNavigationClickListener mListener;

    public ViewPagerSwitcher(Context context) {
        this(context, null);
    }

    /**
     * Stores the context and builds the fixed child hierarchy through init, so every setter can
     * run on a fully built view.
     */
    public ViewPagerSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Adds three children in a fixed order: the navigation row at index 0, the strip with divider
     * and indicator at index 1, and the pager at index 2. The bottom-mode branch of setAdapter
     * removes children by index and depends on this order.
     */
    private void init() {
        mNavigationViewList = new ArrayList<>();
        mNavigationTextList = new ArrayList<>();
        mNavigationIconTextList = new ArrayList<>();
        mNavigationIconViewList = new ArrayList<>();
        mNavigationSelectedIconTextList = new ArrayList<>();

        setOrientation(VERTICAL);
        // 导航文字
        mNavigationViews = new LinearLayout(this.mContext);
        mNavigationViews.setOrientation(HORIZONTAL);
        mNavigationViews.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mNavigationViews.setGravity(Gravity.CENTER_VERTICAL);


        RelativeLayout rl = new RelativeLayout(this.mContext);
        mDivide = new View(this.mContext);
        mVIndicator = new View(this.mContext);
        /** 滑动文字指示器默认为蓝色 */
        mIndicatorColor = getResources().getColor(R.color.c_18b4ed);
        // The divider is added before the indicator, so the indicator is drawn on top of it inside
        // the RelativeLayout.
        rl.addView(mDivide);
        rl.addView(mVIndicator);

        // 存放内容的容器
        mVp = new ViewPager(this.mContext);
        // A height of 0 with weight 1 makes the pager take all vertical space left after the
        // navigation row and the strip.
        mVp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The fragment manager attaches pages to their container by view id, so the pager needs a
        // fixed id.
        mVp.setId(android.R.id.tabcontent);

        addView(mNavigationViews);
        addView(rl);
        addView(mVp);

    }

    /**
     * Requires exactly one navigation text per fragment, otherwise it throws
     * IllegalArgumentException. Mode, colors, heights and divider settings are read here, so they
     * must be set before this call.
     */
    public ViewPagerSwitcher setAdapter(List<Fragment> fragmentList, FragmentManager fragMgr) {
        if (fragmentList.size() != mNavigationTextList.size()) {
            throw new IllegalArgumentException("Fragment list size must be as same as navigation text list size");
        }

        if (mSwitcherMode == MODE_NORMAL) {
            // 默认模式
            mVIndicator.setBackgroundColor(mIndicatorColor);

            // The cast holds because init placed the indicator inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVIndicator.getLayoutParams();
            // Each tab gets an equal share of the screen width. For example, 1080 px across 4
            // fragments gives 270 px, which onPageScrolled later multiplies by page positions. An
            // empty fragment list reaches a division by zero here.
            layoutParams.width = mIndicatorWidth = ScreenInfo.getWidth() / fragmentList.size();
            // The indicator height is stored in dp and converted to pixels here.
            layoutParams.height = (int) ScreenInfo.dip2Px(mIndicatorHeight);
            mVIndicator.setLayoutParams(layoutParams);

            if (mDivideVisibility) {
                mDivide.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px
                        (mDivideHeight)));
                mDivide.setBackgroundColor(mDivideColor);
            } else {
                // GONE rather than INVISIBLE, so the divider takes up no space.
                mDivide.setVisibility(GONE);
            }


            buildNavigationTextView();
        } else {
            // 底部模式
            if (mNavigationTextList.size() != mNavigationIconTextList.size()) {
                throw new IllegalArgumentException("Navigation text list size must be as same as navigation icon text list size");
            }

            // Bottom mode rearranges the children. Removing index 0 drops the navigation row, and
            // the strip then moves to index 0. The strip is emptied and removed, leaving only the
            // pager. The divider and the navigation row are then appended below the pager, so the
            // tabs sit at the bottom and the indicator is no longer shown.
            removeViewAt(0);

            // Clearing the strip detaches mDivide from it, which is required before mDivide can be
            // added directly to this layout.
            ViewGroup childAt = (ViewGroup) getChildAt(0);
            childAt.removeAllViews();
            removeView(childAt);

            if (mDivideVisibility) {
                addView(mDivide);
                // The params are replaced with LinearLayout params because mDivide's parent is now
                // this LinearLayout.
                mDivide.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenInfo
                        .dip2Px(mDivideHeight)));
                mDivide.setBackgroundColor(mDivideColor);
            } else {
                mDivide.setVisibility(GONE);
            }

            addView(mNavigationViews);

            buildNavigationBottomView();
        }

        // Applied in both modes, after the row has been built and placed.
        mNavigationViews.setBackgroundColor(mNavigationBackgroundColor);

        mVp.setAdapter(new UltimateFragPagerAdapter(fragMgr, fragmentList));
        // The limit equals the page count, so every fragment stays alive once created instead of
        // being destroyed when swiped away.
        mVp.setOffscreenPageLimit(fragmentList.size());
        mVp.addOnPageChangeListener(new MySwitcherChangeListener());

        return this;
    }

    /**
     * 底部导航创建
     */
    private void buildNavigationBottomView() {
        // When no height was set, 166 is passed to the height helper.
        Compatible.compatHeight(mNavigationViews, mNavigationViewHeight == 0 ? 166 : mNavigationViewHeight);

        for (int i = 0; i < mNavigationTextList.size(); i++) {
            LinearLayout lin = new LinearLayout(mContext);
            lin.setOrientation(LinearLayout.VERTICAL);
            // A width of 0 with weight 1 splits the row evenly among the tabs.
            lin.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            lin.setGravity(Gravity.CENTER);

            TypefaceTextView typeTextView = new TypefaceTextView(mContext);
            typeTextView.setTextSize(80);
            typeTextView.setGravity(Gravity.CENTER);

            CompatTextView compatTextView = new CompatTextView(mContext);
            compatTextView.setText(mNavigationTextList.get(i));
            compatTextView.setTextSize(34);
            compatTextView.setGravity(Gravity.CENTER);

            lin.addView(typeTextView);
            lin.addView(compatTextView);

            lin.setOnClickListener(this);
            // The tag holds the tab index, which onClick reads back to choose the page.
            lin.setTag(i);
            mNavigationViews.addView(lin);

            // Labels and icons are appended in step, so index i in both lists refers to the same
            // tab. Both lists are appended to here without being cleared first.
            mNavigationViewList.add(compatTextView);
            mNavigationIconViewList.add(typeTextView);

            // The first tab starts out selected to match the pager's initial page. It shows the
            // selected icon text when one was supplied and the normal icon text otherwise.
            if (i == 0) {
                // Once any selected icon text is given, setIndicatorPosition reads it by tab
                // index, so that list then needs an entry for every tab.
                if (mNavigationSelectedIconTextList.size() != 0) {
                    typeTextView.setText(mNavigationSelectedIconTextList.get(i));
                } else {
                    typeTextView.setText(mNavigationIconTextList.get(i));
                }
                compatTextView.setTextColor(mSelectedColor);
                typeTextView.setTextColor(mSelectedColor);
            } else {
                typeTextView.setText(mNavigationIconTextList.get(i));
                compatTextView.setTextColor(mNormalColor);
                typeTextView.setTextColor(mNormalColor);
            }
        }
    }

    /**
     * Read by setAdapter, which builds the layout, and by the listeners. Changing the mode after
     * setAdapter does not rebuild the layout.
     */
    public void setSwitcherMode(int mode) {
        mSwitcherMode = mode;
    }

    public void update() {

    }

    /**
     * 设置 选项卡下划线的高度
     * @param indicatorHeight
     *            高度
     */
    public ViewPagerSwitcher setIndicatorHeight(int indicatorHeight) {
        // Stored in dp and applied only when setAdapter runs.
        mIndicatorHeight = indicatorHeight;
        return this;
    }

    /**
     * 分割线是否可见
     * @param visibility
     */
    public ViewPagerSwitcher setDivideViewVisible(boolean visibility) {
        // Read only in setAdapter.
        mDivideVisibility = visibility;
        return this;
    }

    /** 设置分割线颜色 */
    public void setDivideColor(int color) {
        mDivideColor = color;
    }

    /**
     * 设置分割线的高度
     * @param height
     * 			高度
     */
    public void setDividerHeight(int height) {
        mDivideHeight = height;
    }

    /**
     * 跳转到某一页
     * @param position
     * 			某一页的位置
     */
    public void setCurrentItem(int position) {
        // The pager's page-selected callback then recolors the tabs, whether the change comes from
        // code or from a click.
        mVp.setCurrentItem(position);

    }


    /**
     * 设置选项卡字体分割线是否显示
     * @param visibility TAB 栏目之间的分割线是否显示
     */
    public ViewPagerSwitcher setNavigationParryVisible(boolean visibility) {
        // Consulted only when the normal-mode row is built.
        mParryVisible = visibility;
        return this;
    }

    /** 设置UI中navigation字体大小 */
    public ViewPagerSwitcher setNavigationTextSize(float size) {
        // Scaled through Compatible.compatTextSize and applied as a pixel size to the normal-mode
        // labels.
        mTextSize = size;
        return this;
    }

    /**
     * 设置选择卡栏目的文本描述
     * @param text
     *            文本描述
     */
    public ViewPagerSwitcher setNavigationText(String... text) {

        // An array the utility reports as empty changes nothing. Otherwise the entries are
        // appended, so repeated calls add to the list and do not replace it.
        if (!UltimateUtils.isArrayEmpty(text)) {
            mNavigationTextList.addAll(Arrays.asList(text));
        }

        return this;
    }

    /** 添加一个导航栏目 */
    public void appendNavigationText(String navigation) {
        // Changes only the list. No view is rebuilt, but the size check in setAdapter counts this
        // entry.
        mNavigationTextList.add(navigation);
    }

    /** 添加一个导航栏目指定位置 */
    public void appendNavigationText(String navigation, int location) {
        mNavigationTextList.add(location, navigation);
    }

    /** 更新 */
    public void updateNavigationText(String text, int location) {
        // The location must be an existing index. Removing and then inserting at the same index
        // replaces the entry. Bottom mode updates only the built label, while normal mode rebuilds
        // the whole row.
        mNavigationTextList.remove(location);
        mNavigationTextList.add(location, text);

        if (mSwitcherMode == MODE_BOTTOM) {
            // Protects against calls made before setAdapter has built the bottom views.
            if (location < mNavigationViewList.size()) {
                mNavigationViewList.get(location).setText(text);
            }
        } else {
            buildNavigationTextView();
        }
    }

    /** 设置底部导航按钮上的文字 */
    public ViewPagerSwitcher setNavigationIconText(String... text) {
        if (!UltimateUtils.isArrayEmpty(text)) {
            mNavigationIconTextList.addAll(Arrays.asList(text));
        }

        return this;
    }

    /** 添加一个导航栏目 */
    public void appendNavigationIconText(String navigation) {
        mNavigationIconTextList.add(navigation);
    }

    /** 添加一个导航栏目指定位置 */
    public void appendNavigationIconText(String navigation, int location) {
        mNavigationIconTextList.add(location, navigation);
    }

    /** 设置底部导航按钮上的选中时文字 */
    public ViewPagerSwitcher setNavigationSelectedIconText(String... text) {
        if (!UltimateUtils.isArrayEmpty(text)) {
            mNavigationSelectedIconTextList.addAll(Arrays.asList(text));
        }

        return this;
    }

    /** 添加一个导航栏目 */
    public void appendNavigationSelectedIconText(String navigation) {
        mNavigationSelectedIconTextList.add(navigation);
    }

    /** 添加一个导航栏目指定位置 */
    public void appendNavigationSelectedIconText(String navigation, int location) {
        mNavigationSelectedIconTextList.add(location, navigation);
    }

    /** 设置导航的高度 */
    public void setNavigationViewHeight(int height) {
        // Must be set before setAdapter. In normal mode 0 keeps the row's wrap-content height; in
        // bottom mode 0 falls back to the default of 166.
        mNavigationViewHeight = height;
    }

    /**
     * 创建navigation
     */
    private void buildNavigationTextView() {
        if (mNavigationViewHeight != 0) {
            Compatible.compatHeight(mNavigationViews, mNavigationViewHeight);
        }

        // Clearing the row and the label list first lets the row be rebuilt without duplicate
        // tabs. The icon lists are left untouched.
        mNavigationViews.removeAllViews();
        mNavigationViewList.clear();

        for (int i = 0; i < mNavigationTextList.size(); i++) {
            TextView tv = new TextView(this.mContext);
            // Tabs share the width equally, and each separator takes a fixed 1 dp.
            tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tv.setGravity(Gravity.CENTER);
            tv.setText(mNavigationTextList.get(i));

            tv.setPadding(0, (int) ScreenInfo.dip2Px(10), 0, (int) ScreenInfo.dip2Px(10));

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(mTextSize));
            // The tag is the tab index, not the child index. With separators shown, tab i sits at
            // child 2i, so getChildAt(i) is not tab i.
            tv.setTag(i);
            tv.setOnClickListener(this);
            mNavigationViews.addView(tv);

            // A separator follows every tab, the last one included.
            if (mParryVisible) {
                View v = new View(this.mContext);
                LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams((int) ScreenInfo.dip2Px(1),
                        LayoutParams.MATCH_PARENT);
                vLp.setMargins(0, (int) ScreenInfo.dip2Px(8), 0, (int) ScreenInfo.dip2Px(8));
                v.setLayoutParams(vLp);
                v.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                mNavigationViews.addView(v);
            }

            mNavigationViewList.add(tv);

            // The highlight follows the pager's current item, so a rebuild after paging keeps the
            // right tab selected.
            if (getCurrentItem() == i) {
                tv.setTextColor(mSelectedColor);
            } else {
                tv.setTextColor(mNormalColor);
            }
        }

    }

    /** 设置下划线颜色 */
    public ViewPagerSwitcher setIndicatorColor(int color) {
        mIndicatorColor = color;
        return this;
    }

    /**
     * 设置选择卡栏目文本选中时和未选中时的颜色
     * @param mSelectColor
     *            选中的颜色
     * @param mUnSelectColor
     *            未选中的颜色
     */
    public ViewPagerSwitcher setNavigationColors(int mSelectColor, int mUnSelectColor) {
        mSelectedColor = mSelectColor;
        mNormalColor = mUnSelectColor;
        return this;
    }

    /** 设置导航条是否可见 */
    public void setNavigationVisibility(int visibility) {
        mNavigationViews.setVisibility(visibility);
    }

    /**
     * 移动导航指示的位置
     * @param position
     *            位置id
     */
    private void setIndicatorPosition(int position) {
        // Visits every tab. The tab at position gets the selected color, and every other tab gets
        // the normal color. In bottom mode the icon is recolored in the same way.
        for (int i = 0; i < mNavigationViewList.size(); i++) {
            TextView tv = mNavigationViewList.get(i);

            // 点击改变文字颜色
            if (position == i) {
                if (mSwitcherMode == MODE_BOTTOM) {
                    TextView tvIc = mNavigationIconViewList.get(i);
                    tvIc.setTextColor(mSelectedColor);
                    // 更新最新选中图片
                    if (mNavigationSelectedIconTextList.size() != 0) {
                        tvIc.setText(mNavigationSelectedIconTextList.get(i));
                    }
                }

                tv.setTextColor(mSelectedColor);


            } else {
                if (mSwitcherMode == MODE_BOTTOM) {
                    TextView tvIc = mNavigationIconViewList.get(i);
                    tvIc.setTextColor(mNormalColor);
                    if (mNavigationIconTextList.size() != 0) {
                        // 重置图片
                        tvIc.setText(mNavigationIconTextList.get(i));
                    }
                }

                tv.setTextColor(mNormalColor);
            }
        }
        // Records the selected page so that onPageScrolled measures the indicator offset from it.
        mCurrentIndex = position;
    }

    /**
     * Returns the live list, so changes made by the caller affect later recoloring.
     */
    public List<TypefaceTextView> getNavigationIconViewList() {
        return mNavigationIconViewList;
    }

    public List<TextView> getNavigationViewList() {
        return mNavigationViewList;
    }

    @Override
    public void onClick(View v) {
        // Both builders tag their clickable view with an Integer tab index, which is unboxed here.
        int position = (int) v.getTag();
        // 跳转到对应的页面
        setCurrentItem(position);

        if (mListener != null) {
            // In bottom mode the label TextView is passed, not the container that received the
            // click.
            mListener.onNavigationClick(mNavigationViewList.get(position), position);
        }
    }

    /**
     * 设置点击监听器
     * @param listener
     *            监听接口实例
     */
    public void setOnNavigationClickListener(OnNavigationClickListener listener) {
        mListener = listener;
    }

    /** 返回显示navigation的view */
    public View getNavigationView() {
        return mNavigationViews;
    }

    /**
     * Callers receive the tapped tab's label view and its index, after the pager has been told to
     * switch.
     */
    public interface OnNavigationClickListener {

        /**
         * 点击了Navigation 的事件处理
         * @param tv
         *            点击的textview
         * @param position
         *            点击的位置
         */
        void onNavigationClick(TextView tv, int position);
    }

    /**
     * page change listener
     */
    private class MySwitcherChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Moves the indicator only in normal mode. With a width of 270 and mCurrentIndex 1,
         * swiping forward gives position 1 and offset 0.4, so the margin is 270 + 108 = 378.
         * Swiping back gives position 0 and offset 0.6, so the margin is 270 + 270 × (0.6 − 1) =
         * 162. Both cases reduce to width × (position + offset).
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mSwitcherMode == MODE_NORMAL) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVIndicator.getLayoutParams();
                if (mCurrentIndex <= position) {
                    lp.leftMargin = (int) (mIndicatorWidth * mCurrentIndex + mIndicatorWidth * positionOffset);
                } else {
                    lp.leftMargin = (int) (mIndicatorWidth * mCurrentIndex + mIndicatorWidth
                            * (positionOffset - 1));
                }
                mVIndicator.setLayoutParams(lp);
            }
        }

        /**
         * Interpolates linearly between two ARGB colors, one 8-bit channel at a time. A fraction
         * of 0 gives startValue and 1 gives endValue. For a channel going from 0 to 255 at 0.5, it
         * gives 0 + (int) 127.5 = 127.
         */
        public int evaluate(float fraction, int startValue, int endValue) {
            int startA = (startValue >> 24) & 0xff;
            int startR = (startValue >> 16) & 0xff;
            int startG = (startValue >> 8) & 0xff;
            int startB = startValue & 0xff;

            int endA = (endValue >> 24) & 0xff;
            int endR = (endValue >> 16) & 0xff;
            int endG = (endValue >> 8) & 0xff;
            int endB = endValue & 0xff;

            return (startA + (int) (fraction * (endA - startA))) << 24
                    | (startR + (int) (fraction * (endR - startR))) << 16
                    | (startG + (int) (fraction * (endG - startG))) << 8
                    | (startB + (int) (fraction * (endB - startB)));
        }

        /**
         * Fires for both swipes and setCurrentItem calls, and keeps the tab colors in step with
         * the visible page.
         */
        @Override
        public void onPageSelected(int position) {
            // 移动索引
            setIndicatorPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * 获取当前fragment 对象
     * @return Fragment
     */
    public android.support.v4.app.Fragment getCurrentFragment() {
        // Relies on setAdapter having installed the adapter.
        return getFragmentAtPosition(mVp.getCurrentItem());
    }

    public int getCurrentItem() {
        return mVp.getCurrentItem();
    }

    /**
     * 获取 fragment 对象
     * @param position 索引
     * @return  Fragment
     */
    public android.support.v4.app.Fragment getFragmentAtPosition(int position) {
        // Asks the adapter's getItem for the fragment at the given index, which must be a valid
        // page index.
        return ((UltimateFragPagerAdapter) mVp.getAdapter()).getItem(position);
    }

    /** 获取FragmentPagerAdapter */
    public FragmentPagerAdapter getAdapter() {
        // Returns null before setAdapter has run.
        return (FragmentPagerAdapter) mVp.getAdapter();
    }

    /** 获取对应 fragment item */
    public android.support.v4.app.Fragment getItem(int item) {
        return getAdapter().getItem(item);
    }

    /** 设置导航背景色 */
    public void setNavigationBackgroundColor(int color) {
        // Applied only when setAdapter runs.
        mNavigationBackgroundColor = color;
    }

    public List<String> getNavigationTextList() {
        return mNavigationTextList;
    }

    /** 添加监听器 */
    public void addOnPageSwitchChangeListener(ViewPager.OnPageChangeListener listener) {
        // Extra listeners receive the same pager callbacks alongside the internal one that moves
        // the indicator.
        mVp.addOnPageChangeListener(listener);
    }

    public void setColorLinkage(boolean colorLinkage) {
        mColorLinkage = colorLinkage;
    }
}
