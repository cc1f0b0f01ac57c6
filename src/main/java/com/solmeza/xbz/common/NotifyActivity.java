/*
 * Hosts fragments directly in the window's content container and overrides startFragment to add,
 * hide and show them in one transaction. It supplies no layout and no view or event setup, so
 * everything it displays comes from fragments passed to startFragment.
 */
package com.solmeza.xbz.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bellebex.ultimatefram.util.UltimateUtils;

public class NotifyActivity extends BaseActivity {

    @Override
    public int setContentView() {
        // Returns 0 instead of a layout id, since fragments go into android.R.id.content.
        return 0;
    }

    @Override
    public void initEvent(Bundle bundle) {
    }

    @Override
    public void initView() {

    }

    @Override
    public void startFragment(Fragment showFragment, Bundle bundle, boolean isAddBack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = showFragment.getClass().getSimpleName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With no fragments present yet, the transaction is not added to the back stack, so Back
        // cannot pop the first fragment.
        if (!UltimateUtils.isListEmpty(fragmentManager.getFragments())) {
            transaction.addToBackStack(tag);
        }
        Fragment currFragment = fragmentManager.findFragmentById(android.R.id.content);
        if (bundle != null) {
            showFragment.setArguments(bundle);
        }
        if (!showFragment.isAdded()) {
            transaction.add(android.R.id.content, showFragment, tag);
        }
        if (currFragment != null) {
            transaction.hide(currFragment);
        }
        transaction.show(showFragment);
        transaction.commitAllowingStateLoss();
    }

}
