/*
 * Shows group purchases in two swipeable tabs: not yet opened and opened. The pager is built in
 * code, which is why setContentView returns 0 and setCustomContentView supplies the switcher.
 * initEvent sets the tab titles and colours, then attaches the two child fragments.
 */
package com.solmeza.xbz.shopping.groupPurchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 团购
 */
public class GroupPurchaseFrag extends UltimateFragment {
    private ViewPagerSwitcher mVP;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        this.mVP = new ViewPagerSwitcher(getActivity());
        return mVP;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        // Fragments are added in the same order as the navigation titles, so each tab shows its
        // matching page.
        List<Fragment> listFragment = new ArrayList<>();
        listFragment.add(new GroupPurchaseNotOpenFrag());
        listFragment.add(new GroupPurchaseOpenFrag());
        mVP.setNavigationText(new String[]{getString(R.string.text_not_open_group), getString(R.string.text_open_group)});
        mVP.setIndicatorColor(getResources().getColor(R.color.c_f72828));
        mVP.setIndicatorHeight(2);
        mVP.setNavigationColors(getResources().getColor(R.color.c_f72828), getResources().getColor(R.color.c_343434));
        mVP.setDivideViewVisible(false);
        mVP.setNavigationParryVisible(false);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mVP.setAdapter(listFragment, getChildFragmentManager());
    }
}
