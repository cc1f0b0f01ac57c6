/*
 * Hosts two tabbed lists, goods for sale and goods wanted, in a ViewPagerSwitcher built in code
 * instead of a layout resource, which is why setContentView returns 0. The title bar's right
 * button opens PostMessageFrag for the tab on screen, and when that screen returns the tab reloads
 * its list.
 */
package com.solmeza.xbz.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.R;

import java.util.ArrayList;
import java.util.List;

public class SecondHandFrag extends UltimateFragment {

    protected ViewPagerSwitcher vpSwitcher;

    @Override
    public View setCustomContentView() {
        vpSwitcher = new ViewPagerSwitcher(getActivity());
        return vpSwitcher;
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {
        setFlexTitle("跳蚤物品");
        setOnFlexibleClickListener();
        setFlexRightText("发布信息");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        List<Fragment> fragList = new ArrayList<>();
        vpSwitcher.setNavigationText("物品出售", "物品求购");
        fragList.add(new GoodsSellFrag());
        fragList.add(new GoodsBuyFrag());
        vpSwitcher.setNavigationColors(getResources().getColor(R.color.c_18b4ed), getResources().getColor(com.solmeza.xbz.R.color.c_343434));
        vpSwitcher.setIndicatorColor(getResources().getColor(com.solmeza.xbz.R.color.c_18b4ed));
        vpSwitcher.setAdapter(fragList, getChildFragmentManager());
    }

    @Override
    public void onRightClickListener() {
        // s_type is the tab index plus one, so the sell tab posts type 1 and the buy tab type 2; 5
        // is the request code checked below.
        startFragmentForResult(new PostMessageFrag().setArgument(new String[]{"s_type"}, new Object[]{vpSwitcher.getCurrentItem() + 1}), 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with code 5 reloads the current tab whatever the result code, which requires
        // every tab fragment to be an UltimateRecyclerFrag.
        if (requestCode == 5) {
            ((UltimateRecyclerFrag) vpSwitcher.getCurrentFragment()).openUrl();
        }
    }
}
