/*
 * Personal-center tab. It loads the user summary from "/user/index/index" when it starts, on
 * pull-to-refresh, and after some child screens return RESULT_OK. Replies are split by request id:
 * 1 is the daily sign-in, and any other id is the profile load. The profile load fills the header,
 * keeps regInfo for the sign-in button, and stores the share data as a view tag for the share
 * dialog. Most menu rows open OwnActivity, passing the target fragment class under
 * "ultimate_jump_class".
 */
package com.solmeza.xbz.personal_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.personal_center.shopOutOrder.TakeoutOrderFrag;
import com.solmeza.xbz.view.ShareListDialog;

import java.util.Map;

public class OwnFrag extends UltimateNetFrag implements View.OnClickListener, OnRefreshListener {

    private ImageView ivPortrait;
    private CompatPtrFrame ptrRefresh;
    /**
     * Registration data from the latest profile load. It stays null until a load succeeds, which
     * is why the sign-in click checks it first.
     */
    private Map<String, Object> regInfo;

    @Override
    public int setContentView() {
        return R.layout.lay_own;
    }

    @Override
    public void initView() {
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        ptrRefresh = (CompatPtrFrame) findViewById(R.id.ptr_refresh);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The left button is cleared, and onLeftClickListener is empty, so this tab has no back
        // action.
        setFlexLeftText(null);
        setFlexTitle(R.string.text_person_center);
        setFlexRightText(R.string.text_share);
        setOnFlexibleClickListener();

        //当开启了fx_module模块时
        if (UltimateService.getBooleanMateData(getActivity(), "fx_module")) {
            setViewVisible(R.id.lin_service_phone_group, View.VISIBLE);
        }

        setOnClick(this, R.id.lin_my_release, R.id.lin_my_data, R.id.lin_conversion_code,
                R.id.lin_collect, R.id.lin_ordinary_order,
                R.id.lin_delivery_order, R.id.lin_group_purchase_order,
                R.id.lin_service_order, R.id.lin_zone_mgr, R.id.lin_about_us,
                R.id.lin_integral_order, R.id.lin_red_picket, R.id.lin_coupons,
                R.id.tv_sign_in, R.id.lin_service_phone);

        // All eleven listed rows get the same compat height of 150.
        mCompatible.compatHeight(new int[]{R.id.lin_my_release, R.id.lin_ordinary_order, R.id.lin_delivery_order,
                R.id.lin_group_purchase_order, R.id.lin_service_order, R.id.lin_zone_mgr, R.id.lin_about_us,
                R.id.lin_integral_order, R.id.lin_red_picket, R.id.lin_coupons,
                R.id.lin_service_phone}, 150);

        // Heights are paired by position: lin_my_data gets 254 (260 - 6) and lin_temp gets 202
        // (210 - 8).
        mCompatible.compatHeight(new int[]{R.id.lin_my_data, R.id.lin_temp}, new int[]{260 - 6, 210 - 8});
        mCompatible.compatSize(new int[]{R.id.iv_collect, R.id.iv_conversion_code}, new int[]{150, 150});

        ptrRefresh.addOnRefreshListener(this);

        refreshData();
    }

    public void refreshData() {
        // Sent without an explicit request id. onConnComplete treats every reply whose which is
        // not 1 as this profile response.
        openUrl(Cons.URL.BASE + "/user/index/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Request id 1 is the sign-in call made from onClick.
        if (which == 1) {
            setText(R.id.tv_sign_in, getString(R.string.text_signin));
            // The button is disabled straight after a successful sign-in so it cannot be pressed a
            // second time.
            setEnable(R.id.tv_sign_in, false);

            //添加一个向上飞动的签到积分数量
            setText(R.id.tv_integral_add, "+" + result);
            setViewVisible(R.id.tv_integral_add, View.VISIBLE);
            // The set moves the "+N" label 100 px upward while fading it from 1 to 0 over 1200 ms,
            // with one shared accelerate-decelerate interpolator.
            AnimationSet set = new AnimationSet(true);
            View view = findViewById(R.id.tv_integral_add);
            view.setAnimation(set);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            translateAnimation.setDuration(1200);
            alphaAnimation.setDuration(1200);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addAnimation(translateAnimation);
            set.addAnimation(alphaAnimation);
            // When the animation ends the view drops back to its laid-out state, so the listener
            // hides the label to keep it from showing again.
            set.setAnimationListener(new SignInAnimListener());
            set.startNow();

            // Adds the awarded points to the number on screen. For example, "120" with result "5"
            // becomes "125"; an empty result adds 0.
            setText(R.id.tv_integral_num, String.valueOf(Integer.valueOf(UltimateViewHelper.getViewText(findViewById(R.id.tv_integral_num))
                    .toString()) + (isEmpty(result) ? 0 : Integer.valueOf(result))));
        } else {
            // Stops the pull-to-refresh indicator whether the load came from a pull or not.
            ptrRefresh.onRefreshComplete();

            // userInfo, regInfo and share are nested objects, and each is parsed again below.
            Map<String, Object> map = JsonFormat.formatJson(result, "userInfo", "collect_number",
                    "cdkey_number", "zone_name", "regInfo", "share");

            final Map<String, Object> userInfo = JsonFormat.formatJson(map.get("userInfo"), "nickname",
                    "photo", "sex", "age", "my_integral");
            setText(new int[]{R.id.tv_conversion_num, R.id.tv_collect_num, R.id.tv_current_zone, R.id.tv_nickname, R.id.tv_age, R.id.tv_integral_num},
                    new Object[]{map.get("cdkey_number"), map.get("collect_number"), map.get("zone_name"),
                            userInfo.get("nickname"), userInfo.get("age"), userInfo.get("my_integral")});

            UltimateImageLoaderHelper.loadImage(userInfo.get("photo"), ivPortrait,
                    UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);

            // Sex codes: "0" shows secret, "2" shows woman, and any other value shows man.
            if (userInfo.get("sex").equals("0")) {
                setText(R.id.tv_sex, getString(R.string.text_secret));
            } else if (userInfo.get("sex").equals("2")) {
                setText(R.id.tv_sex, getString(R.string.text_ic_woman));
            } else {
                setText(R.id.tv_sex, getString(R.string.text_ic_man));
            }

            // Kept in the field so a later sign-in click can check is_today and send total,
            // continuous and last_time back to the server.
            regInfo = JsonFormat.formatJson(map.get("regInfo"), "is_today", "total", "continuous", "last_time");
            // is_today "1" means the user has already signed in today, so the button is shown as
            // signed and disabled.
            if (regInfo.get("is_today").equals("1")) {
                setText(R.id.tv_sign_in, getString(R.string.text_signin));
                setEnable(R.id.tv_sign_in, false);
            } else {
                setText(R.id.tv_sign_in, getString(R.string.text_unSignin));
                setEnable(R.id.tv_sign_in, true);
            }

            Map<String, Object> share = JsonFormat.formatJson(map.get("share"), "id", "title", "content", "image", "url");
            // onRightClickListener and onCreateDialog read this map back through
            // getFlexibleBar().getTag().
            setViewTag(R.id.flexible, share);
        }
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // A failed sign-in changes nothing on screen. A failed profile load stops the refresh
        // indicator and loads the "error" key into the portrait.
        if (which != 1) {
            ptrRefresh.onRefreshComplete();
            UltimateImageLoaderHelper.loadImage("error", ivPortrait,
                    UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    @Override
    public void onLeftClickListener() {

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The tag is the share map stored by the profile load. Its title, content, url and image
        // fill the dialog, and id is not used.
        Map<String, Object> map = (Map<String, Object>) getFlexibleBar().getTag();
        return new ShareListDialog(getActivity(), map.get("title").toString(), map.get("content").toString(),
                map.get("url").toString(), map.get("image").toString());
    }

    @Override
    public void onRightClickListener() {
        // The tag is null until the first profile load succeeds, so a toast is shown instead of
        // the dialog.
        if (getFlexibleBar().getTag() == null) {
            sendMessage(null, "正在获取数据,请稍后...", null, MessageHandler.WHAT_TOAST);
        } else {
            // Dialog id 1 is built by onCreateDialog.
            showDialog(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_red_picket:
                //我的红包
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyRedPicketFrag.class}, false);
                break;

            case R.id.lin_my_data:
                // Started for a result so that onActivityResult can reload the profile after the
                // data screen returns RESULT_OK.
                startActivityForResult(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyDataFrag.class}, MyDataFrag.REQUEST_CODE);
                break;

            case R.id.tv_sign_in:
                // regInfo must come from a finished load. Before that, the user is asked to try
                // again later.
                if (!UltimateUtils.isMapEmpty(regInfo)) {
                    if (regInfo.get("is_today").equals("1")) {
                        sendMessage(null, getString(R.string.text_signin), null, MessageHandler.WHAT_TOAST);
                    } else {
                        // Request id 1 routes the reply to the sign-in branch of onConnComplete,
                        // which animates the points gained.
                        openUrl(Cons.URL.BASE + "/user/index/registration", new RequestParams(
                                new String[]{"sess_id", "total", "continuous", "last_time"}, new String[]{getSessId(),
                                regInfo.get("total").toString(),
                                regInfo.get("continuous").toString(),
                                regInfo.get("last_time").toString()}), 1, false, new Object[]{});
                    }
                } else {
                    sendMessage(null, getString(R.string.text_please_try_again_later), null, MessageHandler.WHAT_TOAST);
                }
                break;

            case R.id.lin_conversion_code:
                startActivityForResult(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyConversionCodeFrag.class}, MyConversionCodeFrag.REQUEST_CODE);
                break;

            case R.id.lin_collect:
                // 0x33 is the collection request code that onActivityResult matches.
                startActivityForResult(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", CollectFrag.class}, 0x33);
                break;

            case R.id.lin_coupons:
                //我的优惠券
                sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
                break;

            case R.id.lin_my_release:
                // Unlike the other rows, this swaps in a fragment through replaceFragment rather
                // than starting OwnActivity.
                replaceFragment(new MyReleaseFrag(), true);
                break;

            case R.id.lin_ordinary_order:
                // "s_name" picks the tab set in OrderFrag and "s_url" carries the order endpoint
                // path. This name matches no branch there, so it gets the shopping tabs.
                startActivity(OwnActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_ordinary_order),
                                "/Myorder/index"}, false);
                break;

            case R.id.lin_delivery_order:
                //进入到外卖订单的fragment
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", TakeoutOrderFrag.class}, false);
                break;

            case R.id.lin_group_purchase_order:
                startActivity(OwnActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                getString(R.string.text_group_purchase_order), "/groupbuyorder/index"}, false);
                break;

            case R.id.lin_integral_order:
                startActivity(OwnActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_integral_order),
                                "/Myorder/integral"}, false);
                break;

            case R.id.lin_service_order:
                // No "s_url" is passed, since OrderFrag's service tabs are created without
                // arguments.
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_service_order)},
                        false);
                break;

            case R.id.lin_zone_mgr:
                //我的专区
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyZoneFrag.class}, false);
                break;

            case R.id.lin_service_phone:
                UltimateService.callDial(getActivity(), "0000-0000000");
                break;

            case R.id.lin_about_us:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", AboutUsFrag.class}, false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and do not trigger a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MyDataFrag.REQUEST_CODE://我的资料
                    refreshData();
                    break;

                case 0x33://我的收藏
                    if (data != null) {
                        // A reported purchase (buy_success 1) moves the host MainActivity to tab
                        // 0. The cast requires that this fragment is hosted by MainActivity.
                        if (data.getIntExtra("buy_success", 0) == 1) {
                            ((MainActivity) getActivity()).setCurrentItem(0);
                        }
                    }
                    // The profile is reloaded whether or not a purchase was reported.
                    refreshData();
                    break;

                case MyConversionCodeFrag.REQUEST_CODE://我的兑换码
                    refreshData();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private class SignInAnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Without this, the "+N" label would stay visible in its starting place after the
            // fade.
            setViewVisible(R.id.tv_integral_add, View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
