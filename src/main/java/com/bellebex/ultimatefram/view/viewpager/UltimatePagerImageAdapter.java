/*
 * Shows a list of image beans as ViewPager pages, building an ImageView per page and loading it
 * through UltimateImageLoaderHelper. With cycling enabled and more than two images, getCount
 * reports Integer.MAX_VALUE, getRealPosition folds pager positions back onto the list with a
 * modulo, and finishUpdate moves the pager away from the first and last positions without
 * animation. Clicks report the real list index.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * decription: view 图片适配器
 */
public class UltimatePagerImageAdapter extends PagerAdapter {
    private boolean mCanCycle = false;
    private final List<UltimatePagerImageBean> mDatum;

    private OnPageItemClickListener mListener;

    public UltimatePagerImageAdapter(List<UltimatePagerImageBean> datum) {
        mDatum = datum;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        // Cycling needs more than two images; otherwise the pager sees the real count even when
        // mCanCycle is set.
        if (isCycle() && count > 2) {
            count = Integer.MAX_VALUE;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final int realPosition = getRealPosition(position);
        final UltimatePagerImageBean item = getItem(realPosition);
        final ImageView iv = new ImageView(container.getContext());
        iv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// FIT_CENTER(Bitmap) CENTER_INSIDE CENTER_CROP
        UltimateImageLoaderHelper.loadImage(item.getAddress(), iv, item.getLoadType());

        container.addView(iv);

        if (mListener != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports realPosition, the list index, not the pager position.
                    mListener.onPageItemClick(realPosition, iv, container);
                }
            });
        }
        return iv;
    }

    private UltimatePagerImageBean getItem(int position) {
        return getViews().get(position);
    }

    public int getRealPosition(int position) {
        // For 5 images with cycling, pager position 12 maps to image 2.
        return mCanCycle ? position % getRealCount() : position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        /**
         * 主要判断当前的page是在第0个位置和最后一个位置的时候
         */
        if (mCanCycle && getRealCount() > 2) {
            // The container passed here is cast to ViewPager, so this adapter must be attached to
            // one.
            ViewPager viewPager = (ViewPager) container;
            int currentItem = viewPager.getCurrentItem();
            // At position 0 the pager jumps to getRealCount(), which folds back to image 0, e.g. 5
            // images jump to position 5, leaving earlier positions to swipe back into; at the last
            // position it jumps to getRealCount() - 1.
            if (currentItem == 0) {
                currentItem = getRealCount();
                viewPager.setCurrentItem(currentItem, false);
            } else if (currentItem == getCount() - 1) {
                currentItem = getRealCount() - 1;
                viewPager.setCurrentItem(currentItem, false);
            }
        }
    }

    public List<UltimatePagerImageBean> getViews() {
        return mDatum;
    }

    public int getRealCount() {
        List<UltimatePagerImageBean> views = getViews();
        return views == null ? 0 : views.size();
    }

    public void addData(List<UltimatePagerImageBean> views) {
        if (!UltimateUtils.isListEmpty(views)) {
            mDatum.addAll(views);
            notifyDataSetChanged();
        }
    }

    public void resetData(List<UltimatePagerImageBean> views) {
        // Copied because the argument may be this adapter's own list, which clear() would empty
        // first.
        List<UltimatePagerImageBean> copy = views == null ? null : new ArrayList<UltimatePagerImageBean>(views);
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

    /**
     * Only stores the flag; getCount, getRealPosition and finishUpdate read it on their next
     * calls.
     */
    public void setCanCycle(boolean canCycle) {
        this.mCanCycle = canCycle;
    }

    public boolean isCycle() {
        return mCanCycle;
    }

    /**
     * Pairs an image address of any type with the load type that
     * UltimateImageLoaderHelper.loadImage receives for it.
     */
    public static class UltimatePagerImageBean {
        private final Object mAddress;
        private final UltimateImageLoaderHelper.LoadType mLoadType;

        public UltimatePagerImageBean(Object obj, UltimateImageLoaderHelper.LoadType loadType) {
            this.mAddress = obj;
            this.mLoadType = loadType;
        }

        public Object getAddress() {
            return mAddress;
        }

        public UltimateImageLoaderHelper.LoadType getLoadType() {
            return mLoadType;
        }
    }
}
