/*
 * Serves a list of fragments to a ViewPager through FragmentPagerAdapter, reporting a count of
 * zero when the list is empty.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.List;

/**
 * decription: Fragment 适配器
 */
public class UltimateFragPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mDatum;

    public UltimateFragPagerAdapter(FragmentManager fm, List<Fragment> datum) {
        super(fm);
        mDatum = datum;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for an empty list; getCount then reports zero pages.
        return UltimateUtils.isListEmpty(mDatum) ? null : mDatum.get(position);
    }

    @Override
    public int getCount() {
        return UltimateUtils.isListEmpty(mDatum) ? 0 : mDatum.size();
    }

}
