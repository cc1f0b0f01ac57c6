/*
 * Horizontal two-pane layout: a fixed-width RecyclerView menu on the left, a spacer, and a
 * StickyListHeadersListView that fills the rest. Both adapters are private inner classes that pass
 * row binding to caller listeners, so setMenuAdapter and setContentLinkageAdapter must be called
 * before the notify, insert and getter methods. In Linkage mode, tapping a menu item scrolls the
 * content to the index stored under LINKAGE_CONTENT_SIZE, and a sticky-header change moves the
 * menu selection to the index stored under LINKAGE_MENU_POSITION. In RL mode, a tap passes the
 * list stored under KEY_LINKAGE_CONTENT to the content adapter instead. mMenuSelectPosition is the
 * shared selection that drives menu highlighting.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 左侧为RecyclerView，添加itemHeader及previousItemHeader为StickyListHeadersListView的左右联动移动控件
 * 此控件可以对左侧RecyclerView设置不同属性的动画，右侧的ListView可以设置Header属性
 */
public class LinkageRecyclerView extends LinearLayout {
    private final Context mContext;
    private RecyclerView mMenuListView;
    private StickyListHeadersListView mContentListView;
    /**
     * Index of the highlighted menu item; it starts at 0, so the first item is highlighted before
     * any interaction.
     */
    private int mMenuSelectPosition;
    private int mMenuPreviousPosition;
    private ContentLinkageAdapter mContentLinkageAdapter;
    private OnContentLinkageDataChangeListener mContentLinkageDataChangeListener;
    private OnMenuDataChangeListener mMenuDataChangeListener;
    private UltimateRecycleAdapter.OnItemClickListener mMenuItemClickListener;
    /**
     * Set to Linkage in the constructor; read when the content adapter is set, on menu taps, and
     * when header ids are computed.
     */
    private LinkageType mLinkageType;
    private MenuAdapter mMenuAdapter;
    /***
     * 左侧菜单栏的选中背景
     **/
    private int mSelectMenuDrawable = android.R.color.white;
    public static final String LINKAGE_MENU_POSITION = "linkage_menu";
    public static final String LINKAGE_CONTENT_SIZE = "linkage_content";
    public static final String KEY_LINKAGE_CONTENT = "key_linkage_content";


    public LinkageRecyclerView(Context context) {
        this(context, null);
    }

    public LinkageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinkageType = LinkageType.Linkage;
        mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        mMenuListView = new RecyclerView(mContext);
        // The menu is 105dp wide and a 10dp spacer follows; the content list takes all remaining
        // width through width 0 and weight 1.
        mMenuListView.setLayoutParams(new LayoutParams((int) ScreenInfo.dip2Px(105), LayoutParams.MATCH_PARENT));
        mMenuListView.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        mMenuListView.addItemDecoration(new CustomItemDecoration(getContext(), VERTICAL, .5f, getResources().getColor(R.color.c_c9c9c9)));
        mMenuListView.setLayoutManager(new LinearLayoutManager(mContext));
        View v = new View(mContext);
        v.setLayoutParams(new LayoutParams((int) ScreenInfo.dip2Px(10), LayoutParams.MATCH_PARENT));
        mContentListView = new StickyListHeadersListView(mContext);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        lp.topMargin = (int) ScreenInfo.dip2Px(6);
        mContentListView.setLayoutParams(lp);
        addView(mMenuListView);
        addView(v);
        addView(mContentListView);
    }

    /**
     * 设置左侧Menu内容条目属性
     *
     * @param resItemID  条目的xml文件
     * @param datum      数据的List,其中条目对象必为Map，且Map中的Key：LINKAGE_CONTENT_SIZE对应当前Item右侧内容所对应的条目大小，
     *                   Key：KEY_LINKAGE_CONTENT 对应当前条目的右侧内容
     */
    public void setMenuAdapter(int resItemID, List<Map<String, Object>> datum, OnMenuDataChangeListener dataSetChangeListener) {
        // A null listener only logs, leaving the menu without an adapter for the methods below to
        // act on.
        if (dataSetChangeListener == null) {
            UltimateLogger.d("Linkage menu listener is null");
        } else {
            mMenuDataChangeListener = dataSetChangeListener;
            mMenuAdapter = new MenuAdapter(mContext, datum, resItemID);
            mMenuListView.setAdapter(mMenuAdapter);
            mMenuAdapter.setOnItemClickListener(new MenuItemClickListener());
        }
    }

    /**
     * 设置右侧内容部分条目属性
     *
     * @param resItemID  条目的xml文件
     * @param datum      数据的List
     * @param resMenuId  条目header的xml文件
     */
    public void setContentLinkageAdapter(int resItemID, List<Map<String, Object>> datum, int resMenuId, OnContentLinkageDataChangeListener dataChangeListener) {
        if (dataChangeListener == null) {
            UltimateLogger.d("Linkage content listener is null");
        } else {
            mContentLinkageDataChangeListener = dataChangeListener;
            mContentLinkageAdapter = new ContentLinkageAdapter(mContext, datum, resItemID, resMenuId);
            mContentListView.setAdapter(mContentLinkageAdapter);
            // The sticky-header listener is attached only if the type is Linkage at this moment,
            // so setLinkageType must be called before this for RL to skip it.
            if (mLinkageType == LinkageType.Linkage) {
                mContentListView.setOnStickyHeaderChangedListener(new OnContentLinkageChangeListener());
            }
        }
    }

    public void notifyDataSetChanged() {
        mContentLinkageAdapter.notifyDataSetChanged();
    }

    public void notifyMenuAdapterChange() {
        mMenuAdapter.notifyDataSetChanged();
    }

    public void notifyCurrentMenuItem() {
        // Rebinds only the selected row, through the adapter's itemChange.
        mMenuAdapter.itemChange(mMenuSelectPosition);
    }

    public void notifyMenuItemChange(int position) {
        mMenuAdapter.itemChange(position);
    }

    /**
     * 插入左侧列表数据，若存在数据默认插入至最后
     */
    public void insertMenuData(List<Map<String, Object>> datum, boolean scrollToLast) {
        // When the first inserted map holds KEY_LINKAGE_CONTENT, its list is also passed to the
        // content side with scroll-to-last set; content under that key in later maps is not used
        // here.
        mMenuAdapter.insertAll(datum, scrollToLast);
        if (!UltimateUtils.isListEmpty(datum)) {
            Map<String, Object> map = datum.get(0);
            if (map.containsKey(KEY_LINKAGE_CONTENT)) {
                insertContentLinkageData((List) map.get(KEY_LINKAGE_CONTENT), true);
            }
        }
    }

    /**
     * 插入右侧列表数据，若存在数据默认插入至最后
     */
    public void insertContentLinkageData(List datum, boolean scrollToLast) {
        mContentLinkageAdapter.addAllDatum(datum, scrollToLast);
    }

    /**
     * 获取RV类型的Menu的Adapter对象
     */
    public UltimateRecycleAdapter getMenuAdapter() {
        return mMenuAdapter;
    }

    public CommonAdapter getContentLinkageAdapter() {
        return mContentLinkageAdapter;
    }

    public void setOnContentLinkageItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mContentListView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnMenuItemClickListener(UltimateRecycleAdapter.OnItemClickListener onItemClickListener) {
        mMenuItemClickListener = onItemClickListener;
    }

    public void setLinkageType(LinkageType linkageType) {
        mLinkageType = linkageType;
    }

    public void scrollMenuTo(int position) {
        // Changes the selection and scrolls but does not refresh highlighting, so the header
        // listener calls notifyMenuAdapterChange right after.
        mMenuPreviousPosition = mMenuSelectPosition;
        mMenuSelectPosition = position;
        mMenuListView.smoothScrollToPosition(position);
    }

    public void scrollContentTo(int position) {
        mContentListView.smoothScrollToPosition(position);
    }

    public void setSelectMenuDrawable(int drawable) {
        mSelectMenuDrawable = drawable;
    }

    /**
     * 获取左侧被点击的View
     */
    public View getMenuSelectView() {
        // Returns null when the selected menu item is not currently laid out.
        return mMenuListView.getLayoutManager().findViewByPosition(mMenuSelectPosition);
    }

    /**
     * 获取左侧被点击的View Position
     */
    public int getMenuSelectPosition() {
        return mMenuSelectPosition;
    }

    public List getContentData() {
        return mContentLinkageAdapter.getDatum();
    }

    public List getMenuData() {
        return mMenuAdapter.getAdapterData();
    }

    public void setContentEmptyView(View emptyView) {
        // The empty view becomes a child of this horizontal layout, placed after the content list.
        addView(emptyView);
        mContentListView.setEmptyView(emptyView);
    }

    /**
     * 设置左侧列表动画效果
     */
    public void setSupportAnimations(boolean supportsAnimations) {
        ((android.support.v7.widget.SimpleItemAnimator) mMenuListView.getItemAnimator()).setSupportsChangeAnimations(supportsAnimations);
    }

    private class MenuAdapter extends UltimateRecycleAdapter {

        public MenuAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object data, UltimateRecycleHolder holder, int position) {
            // The highlight is decided at bind time from mMenuSelectPosition, so both the old and
            // the new selected rows must be rebound for a change to show.
            if (mMenuSelectPosition == position) {
                holder.setBackgroundResource(holder.getContentView(), mSelectMenuDrawable);
            } else {
                holder.setBackgroundResource(holder.getContentView(), android.R.color.transparent);
            }
            if (mMenuDataChangeListener != null) {
                mMenuDataChangeListener.onMenuDataChange(data, holder, position);
            }

        }
    }

    public enum LinkageType {
        RL, Linkage
    }

    private class OnContentLinkageChangeListener implements StickyListHeadersListView.OnStickyHeaderChangedListener {

        @Override
        public void onStickyHeaderChanged(StickyListHeadersListView stickyListHeadersListView, View view, int itemPosition, long headerId) {
            // itemPosition is the content row under the new header, and its map must hold an
            // Integer under LINKAGE_MENU_POSITION; for example, 3 selects menu item 3 and scrolls
            // the menu to it. A missing key gives null, which throws when unboxed.
            scrollMenuTo((Integer) ((Map) mContentLinkageAdapter.getItem(itemPosition)).get(LINKAGE_MENU_POSITION));
            notifyMenuAdapterChange();
        }


    }

    private class MenuItemClickListener implements UltimateRecycleAdapter.OnItemClickListener {

        @Override
        public void onRecycleItemClickListener(Object data, View v, int position, long id, int type) {
            // Tapping the item that is already selected does nothing, and the external click
            // listener is not called either.
            if (mMenuSelectPosition != position) {
                mMenuPreviousPosition = mMenuSelectPosition;
                mMenuSelectPosition = position;
                // A full refresh rebinds both the old and the new row, so their backgrounds swap.
                notifyMenuAdapterChange();
                Map<String, Object> map = (Map) data;
                if (mLinkageType == LinkageType.Linkage) {
                    if (map.containsKey(LINKAGE_CONTENT_SIZE)) {
                        // The Integer stored under LINKAGE_CONTENT_SIZE is the content row to
                        // scroll to; for example, 12 scrolls the content list to row 12.
                        scrollContentTo((Integer) map.get(LINKAGE_CONTENT_SIZE));
                    } else {
                        UltimateLogger.d("You need to add key LINKAGE_CONTENT_SIZE to menu adapter data,so you can run normally.");
                    }
                } else if (mLinkageType == LinkageType.RL) {
                    if (map.containsKey(KEY_LINKAGE_CONTENT)) {
                        // RL mode passes the tapped item's content list to addAllDatum with
                        // scroll-to-last set.
                        insertContentLinkageData((List) map.get(KEY_LINKAGE_CONTENT), true);
                    }
                }
                if (mMenuItemClickListener != null) {
                    // The external listener runs last, after the selection and content updates.
                    mMenuItemClickListener.onRecycleItemClickListener(data, v, position, id, type);
                }
            }
        }
    }

    private class ContentLinkageAdapter extends CommonAdapter implements StickyListHeadersAdapter {

        /**
         * Layout id inflated for each sticky header.
         */
        private final int mResMenuId;

        /**
         * @param mContext     上下文
         * @param mDatum       数据的List
         * @param mResItemID   条目id
         * @param previousItemHeader 条目header的xml文件
         */
        public ContentLinkageAdapter(Context mContext, List mDatum, int mResItemID, int previousItemHeader) {
            super(mContext, mDatum, mResItemID);
            mResMenuId = previousItemHeader;
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            // The listener is never null here, because setContentLinkageAdapter creates this
            // adapter only after storing a non-null one.
            mContentLinkageDataChangeListener.onContentLinkageDataChange(data, holder, position);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder = getViewHolder(convertView, parent, mResMenuId);
            // The header is filled by the caller's listener with the row item at this position.
            mContentLinkageDataChangeListener.onContentLinkageHeaderChange(getItem(position), viewHolder, position);
            return viewHolder.getContentView();
        }

        @Override
        public long getHeaderId(int position) {
            // In RL mode every row gets header id 0, so all rows share one header; in Linkage mode
            // the caller groups rows by returning equal ids.
            return mLinkageType == LinkageType.Linkage ? mContentLinkageDataChangeListener.genHeaderId(position, getItem(position)) : 0;
        }
    }

    public interface OnContentLinkageDataChangeListener {
        void onContentLinkageDataChange(Object data, Holder previousItemHeader, int position);

        void onContentLinkageHeaderChange(Object item, Holder previousItemHeader, int position);

        /**
         * Rows that return the same id share one sticky header, and a new id starts a new group.
         */
        long genHeaderId(int position, Object item);
    }

    public interface OnMenuDataChangeListener {
        void onMenuDataChange(Object data, UltimateRecycleHolder ultimateHolder, int position);
    }
}
