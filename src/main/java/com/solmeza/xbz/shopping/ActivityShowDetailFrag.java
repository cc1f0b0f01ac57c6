/*
 * Shows a promotion page in the inherited web view; the title-bar back button and the hardware
 * back key step back through the page history first, then swap in the promotion list.
 */
package com.solmeza.xbz.shopping;

import android.view.KeyEvent;

import com.solmeza.xbz.personal_center.UserAgreementFrag;

public class ActivityShowDetailFrag extends UserAgreementFrag {

    @Override
    public void onLeftClickListener() {
        if (webView.getWebView().canGoBack()) webView.getWebView().goBack();
        else
            replaceFragment(new ActivityShowListFrag().setArgument(new String[]{"b_is_finish"}, new Object[]{true}), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the back key's down event is consumed; every other key event goes to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            flag = true;
        } else flag = super.onKeyDown(keyCode, event);
        return flag;
    }
}
