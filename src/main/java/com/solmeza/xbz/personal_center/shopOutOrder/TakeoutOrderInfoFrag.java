/*
 * Shows one takeout order as two swipeable pages, a status timeline and the order details, under a
 * title bar. The title follows the selected page, and the right icon dials the order's mobile
 * number. Order data arrives through updateStatus, which stores it and passes it to the status
 * page; until then, control and the dial button do nothing. The status page's button calls
 * control, which uses the order status and current page to start payment, confirm cancelling, open
 * a review or request a reorder. onConnComplete then routes each reply by its flag.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TakeoutOrderInfoFrag extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener{
    /**
     * Last map given to updateStatus; it supplies order_status, pay_type, is_comment,
     * order_list_id, order_id and mobile. It stays null until updateStatus runs.
     */
    private Map<String,Object> mOrderData;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        setOnFlexibleClickListener();
        getFlexibleBar().getRightTextView().setTypefaceSelect(TypefaceTextView.TYPEFACE_ICON);
        setFlexRightText(R.string.text_ic_msg4);
        setFlexRightTextSize(60);

        // The same labels serve as tab texts and as titles, and the first is shown because the
        // pager starts on page 0.
        final String[] text = {"订单状态", "订单详情"};
        setFlexTitle(text[0]);
        final ViewPagerSwitcher vp = new ViewPagerSwitcher(getActivity());
        vp.setNavigationText(text);
        vp.setNavigationParryVisible(false);
        vp.setIndicatorHeight(2);
        vp.addOnPageSwitchChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        setFlexTitle(vp.getNavigationTextList().get(position));
                    }
                });
        List<Fragment> frags = new ArrayList<>();
        // Both pages get this fragment's own arguments, so they read the same s_order_id. The
        // status fragment must stay at index 0 because openUrl and updateStatus cast the children
        // by position.
        frags.add(new TakeoutOrderStatusFrag().setArgument(getArguments()));
        frags.add(new TakeoutOrderDetailsFrag().setArgument(getArguments()));
        vp.setAdapter(frags,getChildFragmentManager());
        return vp;
    }

    @Override
    public void initView() {

    }
    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Flag 2 is the payment request sent by control and flag 1 the cancel request sent from
        // the dialog. Flag 0 reads shop_id and goods_list and replaces this screen with the shop
        // fragment, seeded with those goods.
        switch (flag) {
            case 0:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
                        "shop_id",
                        "show_type",
                        "goods_list",
                });
                replaceFragment(new TakeoutShopFrag().setArgument(
                        new String[]{"s_shop_id",
                                "s_goods_list"},
                        new Object[]{map.get("shop_id"),
                                map.get("goods_list")}),true);
                break;
            case 1:
                onLeftClickListener();
                break;
            case 2:
                map = JsonFormat.formatJson(result, new String[]{
                        "data",
                        "pay_type",
                });
                // A pay_type other than ALIPAY or WXPAY leaves the reply unused. Only an Alipay
                // success refreshes both pages from here.
                switch (map.get("pay_type").toString()){
                    case "ALIPAY":
                        PayHelper.aliPay(getActivity(), map.get("data").toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean result) {
                                if (result)
                                    openUrl();
                            }
                        });
                        break;
                    case "WXPAY":
                        PayHelper.tag=null;
                        PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("data"),new String[]{
                                "prepayId",
                        }));
                        break;
                }
                break;
        }
    }

    /**
     * Refreshes both pages by having each child send its own request; the casts rely on the
     * adapter order set in setCustomContentView.
     */
    @Override
    public void openUrl() {
        ((UltimateNetFrag) ((ViewPagerSwitcher) getContentView()).getFragmentAtPosition(0)).openUrl();
        ((UltimateNetFrag) ((ViewPagerSwitcher) getContentView()).getFragmentAtPosition(1)).openUrl();
    }

    @Override
    public boolean isShowWindow(int flag) {
        return true;
    }

    @Override
    public void onRightClickListener() {
        // Does nothing until updateStatus has supplied order data.
        if (mOrderData!=null)
            UltimateService.callDial(getActivity(), mOrderData.get("mobile").toString());
    }

    /**
     * Runs the action behind the status page's button, mirroring the labels set by
     * TakeoutOrderStatusFrag.updateStatus. For example, order_status "0" with online payment on
     * page 0 sends orderPay with flag 2 and returns. With 货到付款, case "0" falls into "1" and, on
     * page 0, shows the cancel dialog. Statuses "3" to "6", unknown statuses, and any call while
     * page 1 is showing all reach the reorder request at the end.
     */
    public void control() {
        if (mOrderData!=null) {
            int currentItem = ((ViewPagerSwitcher) getContentView()).getCurrentItem();
            switch (mOrderData.get("order_status").toString()) {
                case "0":
                    if (currentItem == 0 && !mOrderData.get("pay_type").equals("货到付款")) {
                        openUrl(Cons.URL.BASE + "/user/Myorder/orderPay", new RequestParams(new String[]{
                                "sess_id", "order_list_id"
                        }, new String[]{
                                getSessId(), mOrderData.get("order_list_id").toString()
                        }), 2);
                        return;
                    }
                    // cash on delivery: falls through to cancelling the order
                case "1":
                    if (currentItem == 0) {
                        showDialog(1);
                        return;
                    }
                // Reached from "0" or "1" only when page 0 is not current, so this check fails too
                // and those cases end at the reorder request.
                case "2":
                    if (currentItem == 0 && mOrderData.get("is_comment").equals("0")) {
                        replaceFragment(new ReviewGoodsFrag1().setArgument(new String[]{
                                "s_order_id"
                        }, new Object[]{
                                mOrderData.get("order_id")
                        }),true);
                        return;
                    }
                    break;
            }
            // The order id here comes from the arguments, not from order_id in mOrderData.
            openUrl(Cons.URL.BASE + "/user/takeout/Another", new RequestParams(new String[]{
                    "sess_id", "order_id"
            }, new String[]{
                    getSessId(), getArguments().getString("s_order_id")
            }));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Every dialog id yields the same cancel confirmation, with this fragment receiving its
        // button clicks.
        return new IOSAlertDialog(getActivity())

                .setTitle("确定取消订单?")

                .setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button acts; a successful reply arrives as flag 1 and calls
        // onLeftClickListener.
        switch (v.getId()){
            case R.id.tv_positive:
                openUrl(Cons.URL.BASE + "/user/myorder/delete", new RequestParams(new String[]{
                        "sess_id", "order_list_id"
                }, new String[]{
                        getSessId(), mOrderData.get("order_list_id").toString()
                }), 1);
                break;
        }
    }

    public void updateStatus(Map<String, Object> map) {
        // Stored before forwarding, so control and the dial button act on the same map the button
        // label was built from.
        mOrderData=map;
        ((TakeoutOrderStatusFrag)((ViewPagerSwitcher)getContentView()).getFragmentAtPosition(0)).updateStatus(map);
    }
}
