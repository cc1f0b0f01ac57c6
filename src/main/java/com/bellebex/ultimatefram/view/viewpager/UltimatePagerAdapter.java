/*
 * Pages a caller-supplied list of views in a ViewPager, adding each view to the container when
 * instantiated and removing it when destroyed; the page object is the view itself. Data edits
 * mutate the shared list and notify the pager, and an optional listener receives clicks with the
 * page position.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * decription: view 适配器
 */
public class UltimatePagerAdapter extends PagerAdapter {
    private final List<View> mDatum;

    private OnPageItemClickListener mListener;

    public UltimatePagerAdapter(List<View> datum) {
        mDatum = datum;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
        // changed lists never show stale views.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        List<View> views = getViews();
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View child = getItem(position);
        container.addView(child);
        if (mListener != null) {
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPageItemClick(position, child, container);
                }
            });
        }
        return child;
    }

    private View getItem(int position) {
        return getViews().get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public List<View> getViews() {
        return mDatum;
    }

    public void addData(List<View> views) {
        // Empty input changes nothing and sends no notification.
        if (!UltimateUtils.isListEmpty(views)) {
            mDatum.addAll(views);
            notifyDataSetChanged();
        }
    }

    public void resetData(List<View> views) {
        // Copied first because the argument may be the adapter's own list, which clear() would
        // empty before addData reads it.
        List<View> copy = views == null ? null : new ArrayList<View>(views);
        clear();
        addData(copy);
    }

    public void clear() {
        if (!UltimateUtils.isListEmpty(mDatum)) {
            mDatum.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnPageItemClickListener listener) {
        mListener = listener;
    }
}
