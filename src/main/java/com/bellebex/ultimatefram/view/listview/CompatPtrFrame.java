/*
 * A pull-to-refresh frame with a material header, fixed pull tuning and a list of refresh
 * listeners. A pull is allowed only after refresh is enabled, which adding a listener does, and
 * only when the content can be pulled down. Starting a refresh sets isRefresh, notifies each
 * listener and schedules onRefreshComplete for 10 seconds later. Callers end the refresh through
 * onRefreshComplete, and isRefresh lets subclasses hold off other loading while a refresh runs.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 兼容ptr的控件.
 */
public class CompatPtrFrame extends PtrFrameLayout {
    private final List<OnRefreshListener> mRefreshList = new ArrayList<OnRefreshListener>();
    private boolean mRefreshEnable;
    /**
     * True from onRefresh until onRefreshComplete.
     */
    private boolean isRefresh;

    public CompatPtrFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CompatPtrFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatPtrFrame(Context context) {
        this(context, null);
    }

    private void init() {
        setPtrFrameBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        initFrameSet();
        buildHeaderView();
        prepareRefreshHandler();
        disableWhenHorizontalMove(true);
        // Sets the superclass's private mPagingTouchSlop to the system touch slop by reflection.
        // If the field cannot be found or set, the exception is only printed and the library value
        // stays.
        try {
            Field field = PtrFrameLayout.class.getDeclaredField("mPagingTouchSlop");
            field.setAccessible(true);
            field.setInt(this, ViewConfiguration.get(getContext()).getScaledTouchSlop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFrameSet() {
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        // Pull distance is divided by 3.1, and the header must be pulled to 1.2 times its height
        // to trigger a refresh; the durations are in milliseconds.
        setResistance(3.1F);
        setRatioOfHeaderHeightToRefresh(1.2f);
        setDurationToClose(200);
        setDurationToCloseHeader(1000);
        setLoadingMinTime(100);
    }

    private void buildHeaderView() {
        MaterialHeader header = new MaterialHeader(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        header.setPtrFrameLayout(this);
        int colors[] = getResources().getIntArray(R.array.c_array_light);
        header.setColorSchemeColors(colors);
        addPtrUIHandler(header);
        setHeaderView(header);
    }


    private void prepareRefreshHandler() {
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Both conditions must hold: refresh is enabled and the content is scrolled to its
                // top.
                return mRefreshEnable && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            // The timeout is posted before the listeners run and is never cancelled. It still
            // calls onRefreshComplete 10 seconds later, even if a listener has already finished
            // the refresh.
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // 超时后自动结束刷新
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshComplete();
                    }
                }, 10000);
                onRefresh();
            }
        });
    }

    /**
     * Adds rather than replaces, so earlier listeners stay registered.
     */
    @Deprecated
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        addOnRefreshListener(refreshListener);
    }

    public void addOnRefreshListener(OnRefreshListener refreshListener) {
        // Null is ignored. A listener added twice is called twice per refresh, and each add turns
        // refresh back on, even after setRefreshEnable(false).
        if (refreshListener != null) {
            mRefreshList.add(refreshListener);
            setRefreshEnable(true);
        }
    }

    protected void onRefresh() {
        isRefresh = true;
        for (OnRefreshListener refreshListener : mRefreshList) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        isRefresh = false;
        refreshComplete();
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.mRefreshEnable = refreshEnable;
    }

    public void setPtrFrameBackgroundColor(int color) {
        setBackgroundColor(color);
    }


    public boolean isRefreshEnable() {
        return mRefreshEnable;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
