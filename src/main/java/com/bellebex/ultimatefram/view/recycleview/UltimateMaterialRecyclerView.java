/*
 * Replaces the base list's swipe-to-refresh with a pull-to-refresh frame inflated from its own
 * layout, while keeping the base class's recycler, padding, empty view, floating button and
 * divider setup. initViews wires these together and sets mSwipeRefreshLayout to null, so the
 * inherited swipe code skips its work and refresh calls go to mPtrFrameLayout instead. The view
 * registers itself as a refresh listener on that frame, so a pull sets the shared mIsRefresh flag
 * and onRefreshComplete clears it.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;

/**
 * Material Design风格的下拉刷新列表
 */
public class UltimateMaterialRecyclerView extends UltimateRefreshRecyclerView implements OnRefreshListener {

    /**
     * Pull-to-refresh container found in the inflated layout; every refresh method below
     * dereferences it, so they expect initViews to have run.
     */
    private CompatPtrFrame mPtrFrameLayout;
    /**
     * Compared against the scrollbar style read from the base class in setScrollbars.
     */
    private final int SCROLLBARS_VERTICAL = 1;
    private final int SCROLLBARS_HORIZONTAL = 2;

    public UltimateMaterialRecyclerView(Context context) {
        super(context);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view, so the findViewById
        // lookups below find its children.
        final View view = inflater.inflate(R.layout.lay_material_recyclerview, this);

        mPtrFrameLayout = (CompatPtrFrame) findViewById(R.id.store_house_ptr_frame);

        //setup the recycler view
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ultimate_list);

        // Must come after mRecyclerView is assigned, because setScrollbars calls methods on it.
        setScrollbars();

        // refreshing is handled by mPtrFrameLayout instead of the SwipeRefreshLayout
        mSwipeRefreshLayout = null;

        if (mRecyclerView != null) {
            mRecyclerView.setClipToPadding(mClipToPadding);
            //handle the padding
            if (mPadding != -1.1f) {
                mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);
            } else {
                mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }
        }
        defaultFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.defaultFloatingActionButton);
        setDefaultScrollListener();

        mEmpty = (ViewStub) view.findViewById(R.id.emptyview);
        mFloatingButtonViewStub = (ViewStub) view.findViewById(R.id.floatingActionViewStub);

        // Layout ids are set on both stubs before any inflate, since a stub inflates whatever
        // resource it holds at that moment.
        mEmpty.setLayoutResource(mEmptyId);
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
        // The empty layout is inflated only when an id is set; with 0 nothing is inflated here.
        if (mEmptyId != 0)
            mEmptyView = mEmpty.inflate();
        mEmpty.setVisibility(View.GONE);

        // Goes through the overridden addItemDecoration, so the divider is also recorded in the
        // tracked decoration list.
        addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
    }

    @Override
    protected void setScrollbars() {
        try {
            // Reads the base class's private style field by reflection; a value other than the two
            // constants changes nothing, and any reflection error is printed and leaves the
            // scrollbars as they were.
            Field field = UltimateRecyclerView.class.getDeclaredField("mScrollbarsStyle");
            field.setAccessible(true);
            int mScrollbarsStyle = field.getInt(this);
            switch (mScrollbarsStyle) {
                case SCROLLBARS_VERTICAL:
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                    break;
                case SCROLLBARS_HORIZONTAL:
                    mRecyclerView.setHorizontalScrollBarEnabled(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the caller's listener and this view are added, so each pull also runs onRefresh below
     * and sets mIsRefresh.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mPtrFrameLayout.addOnRefreshListener(listener);
        mPtrFrameLayout.addOnRefreshListener(this);
    }


    public void onRefreshComplete() {
        // The flag is cleared before the frame is told to finish, so isRefresh reads false right
        // away.
        mIsRefresh = false;
        mPtrFrameLayout.onRefreshComplete();
    }

    @Override
    public void autoRefresh() {
        autoRefresh(true);
    }

    @Override
    public void autoRefresh(boolean refresh) {
        // Unlike the base version, this does not set mIsRefresh itself; the flag becomes true
        // through onRefresh once this view is registered in setOnRefreshListener.
        mPtrFrameLayout.autoRefresh(refresh);
    }

    @Override
    public void setRefreshEnable(boolean enable) {
        // The base call stores the flag, but its swipe layout is null here, so the frame has to be
        // toggled separately.
        super.setRefreshEnable(enable);
        mPtrFrameLayout.setRefreshEnable(enable);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
    }
}
