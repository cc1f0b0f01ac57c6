/*
 * Hosts three tabs in a ViewPagerSwitcher, each a lazily loaded HouseDataFrag for listing type
 * "1", "2" or "3", and keeps the title bar matching the selected tab. The right-hand "发布" button
 * opens HouseApplyReleaseFrag for a result, passing the type of the current tab. Whenever any
 * result returns, the current tab re-runs its request.
 */
package com.solmeza.xbz.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 描述：租售
 */

public class HouseRentFrag extends UltimateFragment implements ViewPager.OnPageChangeListener {

    /**
     * The switcher is created in setCustomContentView and serves as this fragment's whole content
     * view.
     */
    private ViewPagerSwitcher mVps;


    @Override
    public View setCustomContentView() {
        mVps = new ViewPagerSwitcher(getActivity());
        return mVps;
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexRightText("发布");
        // Label order matches the fragment order below, so tab index i shows listings of type i +
        // 1.
        mVps.setNavigationText(new String[]{getString(R.string.text_rental_housing), getString(R.string.text_looking_for_a_roommate), getString(R.string.text_looking_for_housing)});
        mVps.setNavigationParryVisible(false);
        mVps.setNavigationBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        mVps.setIndicatorHeight(2);
        List<Fragment> fras = new LinkedList<>();
        fras.add(new HouseDataFrag().setLazyLoad(true).setLazyLoadCount(1).setArgument(new String[]{"s_type"}, new Object[]{"1"}));
        fras.add(new HouseDataFrag().setLazyLoad(true).setLazyLoadCount(1).setArgument(new String[]{"s_type"}, new Object[]{"2"}));
        fras.add(new HouseDataFrag().setLazyLoad(true).setLazyLoadCount(1).setArgument(new String[]{"s_type"}, new Object[]{"3"}));
        // This is called by hand so the title shows the first label before any page change fires.
        // It reads the labels set above, so it must stay after setNavigationText.
        onPageSelected(0);
        mVps.setAdapter(fras, getChildFragmentManager());
        mVps.addOnPageSwitchChangeListener(this);
    }


    @Override
    public void onRightClickListener() {
        // The tab index plus one turns back into the type code; for example, the third tab (index
        // 2) passes 3.
        startFragmentForResult(new HouseApplyReleaseFrag().setArgument(new String[]{"s_rent_type", "s"}, new Object[]{mVps.getCurrentItem() + 1, "2"}), 1);
    }

    /**
     * This runs for every request and result code. It casts the current page to
     * UltimateRecyclerFrag and calls its openUrl to reload it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((UltimateRecyclerFrag) mVps.getCurrentFragment()).openUrl();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setFlexTitle(mVps.getNavigationTextList().get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A span that paints its text white and only writes a log line when clicked.
     */
    private class MyRentClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
        }

        @Override
        public void onClick(View widget) {
            UltimateLogger.d("古来了");
        }
    }

    /**
     * A span that paints its text white and, when clicked, opens the release page just as the
     * right-hand button does.
     */
    private class ApplyReleaseClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
        }

        @Override
        public void onClick(View widget) {
            startFragmentForResult(new HouseApplyReleaseFrag().setArgument(new String[]{"s_rent_type", "s"}, new Object[]{mVps.getCurrentItem() + 1, "2"}), 1);
        }
    }
}
