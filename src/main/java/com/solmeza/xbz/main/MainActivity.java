/*
 * Hosts the app's four tab fragments in a ViewPagerSwitcher that is built in code and used as the
 * whole content view. initEvent fills the switcher's colours, icon texts, selected icon texts and
 * labels in tab order, places the navigation at the bottom, and then reports the device token to
 * the server. The public methods let other code read the current tab, switch tabs and hide the
 * navigation. The back key exits the app only on a second press within 2000 ms while an
 * UltimateFragment tab is showing.
 */
package com.solmeza.xbz.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.BaseActivity;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.neighbor.SocialFrag1;
import com.solmeza.xbz.personal_center.OwnFrag;
import com.solmeza.xbz.service.ServiceFrag;
import com.solmeza.xbz.shopping.ShoppingFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private long mExitTime; // 记录按返回键的时间
    private ViewPagerSwitcher mVpS;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        mVpS = new ViewPagerSwitcher(this);
        return mVpS;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {

        // The index of each fragment here must match the position of its entry in each navigation
        // text list, since setCurrentItem uses these indices: 0 shopping, 1 service, 2
        // neighbour/social, 3 own.
        ArrayList<Fragment> listFrags = new ArrayList<>();
        listFrags.add(new ShoppingFrag());
        listFrags.add(new ServiceFrag());
        listFrags.add(new SocialFrag1());
        listFrags.add(new OwnFrag());


        Resources resources = getResources();
        mVpS.setNavigationColors(resources.getColor(R.color.c_18b4ed), resources.getColor(R.color.c_999999));

        mVpS.setNavigationIconText(getString(R.string.text_ic_shopping), getString(R.string.text_ic_service), getString(R.string.text_ic_neighbor),
                 getString(R.string.text_ic_own));

        mVpS.setNavigationSelectedIconText(getString(R.string.text_ic_shopping_bg), getString(R.string.text_ic_service_bg),
                getString(R.string.text_ic_neighbor_bg),  getString(R.string.text_ic_own_bg));

        mVpS.setNavigationText(getString(R.string.text_shopping), getString(R.string.text_service), getString(R.string.text_social),
                getString(R.string.text_own));
        mVpS.setNavigationTextSize(34);
        mVpS.setSwitcherMode(ViewPagerSwitcher.MODE_BOTTOM);
        mVpS.setAdapter(listFrags, getSupportFragmentManager());
        notifyXgUpdate();
    }

    /**
     * 获取当前fragment
     *
     * @return fragment
     */
    public Fragment getCurrentFrag() {
        return mVpS.getCurrentFragment();
    }


    public void setCurrentItem(int item) {
        mVpS.setCurrentItem(item);
    }

    /**
     * 设置切换器可见性
     *
     * @param visibility 可见性
     */
    public void setNavigationVisibility(int visibility) {
        mVpS.setNavigationVisibility(visibility);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is handled, so a held key does not count as a
        // second press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && event.getRepeatCount() == 0) {
            Fragment frag = mVpS.getCurrentFragment();
            // If the current tab is not an UltimateFragment, or is hidden, the back key gets
            // default handling and the exit timer is not touched.
            if (!(frag instanceof UltimateFragment && !frag.isHidden())) {
                return super.onKeyDown(keyCode, event);
            }

            // The first press at time t stores t and shows a toast. A press at t+1500 ends the
            // activity and the process. A press at t+2500 toasts again and restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                mExitTime = System.currentTimeMillis();
                MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_press_again_to_exit),
                        null), MessageHandler.WHAT_TOAST);
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing until a non-empty token is stored under "xg_info". Otherwise it posts sess_id,
     * device_type "android" and the token to updateDevice, passing no listener, so the reply is
     * not handled.
     */
    public void notifyXgUpdate() {
        Object token = UltimatePreferenceHelper.get("xg_info", "s_xg_token").get("s_xg_token");
        if (!UltimateUtils.isEmpty(token)) {
            Map<String, String> keyValues = new HashMap<>();
            keyValues.put("sess_id", UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id").toString());
            keyValues.put("device_type", "android");
            keyValues.put("token", token.toString());
            RequestNet.simplePostReq(Cons.URL.BASE + "/user/Userinfo/updateDevice", keyValues, null, 0, null);
        }
    }
}
