/*
 * Builds and submits a takeout order from the JSON order preview passed in as the "s_result"
 * argument, then sends the server's reply to Alipay, to WeChat Pay or straight to the success
 * screen for cash on delivery. initEvent parses the preview once and hands it to setDeliveryTime,
 * setAddress, setShopInfo and setIntegral, which fill the fields that updateOrderMoney combines
 * into the payable and discount amounts. Payment-type taps, the red packet dialog, the points
 * switch and the cash-on-delivery alert each change shared state (payType, bonusId,
 * redPicketMoney, mIsCashDelivery) and then call updateOrderMoney again. confirm posts the order,
 * and onConnComplete sets isPayed, which locks red packet and points and makes back navigation ask
 * before leaving. Two nested adapters draw each shop and its goods.
 */
package com.solmeza.xbz.shopping.takeout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.IOSSwitchView;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.address.MyAddressFrag;
import com.solmeza.xbz.shopping.BuySuccessFrag;
import com.solmeza.xbz.shopping.EditReceiptFrag;
import com.solmeza.xbz.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交外卖订单
 */
public class ConfirmTakeoutOrderFrag extends UltimateNetFrag
        implements ListPopupWindow.ListPopupDataSetObserver,
        IOSAlertDialog.OnIOSAlertClickListener,
        IOSSwitchView.OnSwitchStateChangeListener,
        View.OnClickListener {

    /**
     * sendIntegral comes from the submit reply and is only forwarded to the success screen; result
     * is the raw preview JSON, which confirm reads again to forward "shop_list" unchanged.
     */
    private Object sendIntegral, result;
    //付款方式:0支付宝,1微信,2货到付款
    private int payType, isTakeout;
    /**
     * orderListId stays null until the first submit reply and is then sent with every later
     * submit; bonusId null means no red packet and is sent as "0".
     */
    private String orderListId, addressId, bonusId;
    //积分金额
    private double integralMoney;
    //红包抵扣金额
    private double redPicketMoney;
    //订单总价(含配送费)
    private double mTotalMoney;
    /**
     * isShopCart adds "cart":1 to the order; isDelivery turns on the delivery-time row and the
     * slot list.
     */
    private boolean isShopCart, isDelivery;
    /**
     * mCouponsMoney is full_cut plus full_free from "discount_sum"; mNeedToPaid is the server's
     * "need_to_paid" and, not mTotalMoney, is the base that red packet and points are taken from.
     */
    private double mCouponsMoney, mNeedToPaid;
    /**
     * Kept raw and parsed only when dialog 5 is built.
     */
    private Object bonus;//红包数据
    private TextView tvRedPicket, tvIntegralWithMoney;//红包,积分
    private IOSSwitchView switchView;//积分开关
    private boolean mIsCashDelivery;//是否为货到付款
    private ConfirmOrderAdapter mOrderAdapter;;//订单适配器
    /**
     * Set true by the first submit reply; no shown code sets it back to false.
     */
    private boolean isPayed;//是否已提交订单

    //可选的送出时间
    private List<Long> deliveryListTime = new ArrayList<>();
    /**
     * Parallel to deliveryListTime: item i of this dialog list is the time at deliveryListTime
     * index i, and tv_delivery_time's tag stores that index.
     */
    private List<IOSListDialog.IOSListItem> deliveryData = new ArrayList<>();

    /**
     * Seeds the "now" item so that it lines up with the current time that setDeliveryTime adds at
     * index 0 of deliveryListTime.
     */
    public ConfirmTakeoutOrderFrag() {
        deliveryData.add(new IOSListDialog.IOSListItem("立即送出", 0));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_takeout_order;
    }

    @Override
    public void initView() {
        tvRedPicket = (TextView) findViewById(R.id.tv_red_picket);
        switchView = (IOSSwitchView) findViewById(R.id.switch_view);
        tvIntegralWithMoney = (TextView) findViewById(R.id.tv_integral_with_money);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_confirm_orders);
        setOnClick(this, new int[]{R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat,
                R.id.lin_delivery, R.id.lin_red_picket, R.id.lin_address_group,
                R.id.lin_receipt});
        // Both boolean arguments are unboxed directly, so the caller must supply "b_isShopCart"
        // and "b_isDelivery".
        Map<String, Object> argument = getArgument(
                new String[]{"s_result", "b_isShopCart", "b_isDelivery"});
        result = argument.get("s_result");
        isShopCart = (boolean) argument.get("b_isShopCart");
        // Tag 0 selects the "now" slot until the user picks another time in dialog 4.
        if (isDelivery = (boolean) argument.get("b_isDelivery")) {
            setViewVisible(R.id.lin_delivery_time, View.VISIBLE);
            setOnClick(this, new int[]{R.id.lin_delivery_time});
            setText(R.id.tv_delivery_time, "立即送出");
            setViewTag(R.id.tv_delivery_time, 0);
        } else {
            //非配送时隐藏备注
            setViewVisible(R.id.lin_note, View.GONE);
        }
        // setShopInfo calls updateOrderMoney before setIntegral has set integralMoney, so that
        // first calculation uses a points value of 0; later recalculations use the real value.
        if (!UltimateUtils.isEmpty(result)) {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"address", "shop_list", "use_integral",
                    "bonus_list", "send_integral", "my_integral", "use_integral", "integral_money",
                    "need_to_paid", "add_address", "is_takeout", "open_time", "close_time", "discount_sum"});
            setDeliveryTime(map);
            setAddress(map);
            setShopInfo(map);
            setIntegral(map);
            // Decides which order type the success screen gets in all three payment branches of
            // onConnComplete.
            isTakeout = Integer.valueOf(map.get("is_takeout").toString());
        }
        mCompatible.compatSize(R.id.tv_confirm, 370, 168);
        compatTextSize(new int[]{R.id.et_note});
        switchView.setOnSwitchStateChangeListener(this);
        //滚动到顶部
        ((ScrollView) ((ViewGroup)getContentView()).getChildAt(0)).smoothScrollTo(0, 0);
    }

    /**
     * close_time is in seconds, so it is scaled to milliseconds. diff is the number of whole
     * minutes left, and one slot is added every 30 minutes. Example: at 12:00 with a 13:10 close,
     * diff is 70 and 70/30 is 2, so the slots are 12:30 and 13:00 after "now". A close time
     * already past gives a negative diff, the loop does not run, and only "now" remains.
     */
    private void setDeliveryTime(Map<String, Object> map) {
        if (isDelivery) {
            long closeTime = Long.valueOf(map.get("close_time").toString()) * 1000;
            long currentTime = System.currentTimeMillis();
            //add now time
            deliveryListTime.add(currentTime);
            // Integer division truncates, so the last slot never passes the close time.
            Long diff = (closeTime - currentTime) / (1000 * 60);
            int space = 30;//每次递增时间
            for (int i = 0; i < diff/space; i ++) {
                long timeI = currentTime + ((i + 1) * 1000 * 60 * space);
                deliveryListTime.add(timeI);
                deliveryData
                    .add(new IOSListDialog.IOSListItem(DateFormat.formatDate(timeI, "HH:mm"), 0));
            }
        }
    }

    /**
     * Handles the reply to the addOrder request opened by confirm. isPayed is set before the reply
     * is parsed, so back navigation prompts even if no pay type matches.
     */
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        isPayed = true;
        // Red packet and points are locked once an order exists so that the amount cannot change
        // between resubmits.
        enablePickAndIntegral(false);
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"pay_type",
                "send_integral", "pay_info", "order_list_id", "order_id"});
        sendIntegral = map.get("send_integral");
        // Stored so that the "continue payment" path, which goes back through confirmOrder,
        // resubmits against the same order list.
        orderListId = map.get("order_list_id").toString();
        // A pay_type other than these three values only locks the controls and leaves the user on
        // this screen.
        switch (map.get("pay_type").toString()) {
            case "ALIPAY":
                // Only a successful Alipay result moves on. On failure the user stays here, and
                // back then shows the unfinished-order alert.
                PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true,
                        new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean result) {
                                if (result) {
                                    // i_order_type is TYPE_ORDINARY when is_takeout is 0, and TYPE_DELIVERY otherwise. The
                                    // same mapping is used for all three payment types.
                                    replaceFragment(new BuySuccessFrag().setArgument(
                                            new String[]{"s_integral", "i_order_type", "s_order_id"},
                                            new Object[]{sendIntegral, isTakeout == 0 ? BuySuccessFrag.TYPE_ORDINARY : BuySuccessFrag.TYPE_DELIVERY, map.get("order_id")}), true);
                                }
                            }
                        });
                break;
            case "WXPAY":
                // WeChat Pay takes no callback here. The success-screen values are instead joined
                // with "/" into the static PayHelper.tag in the order integral, order type, order
                // id.
                PayHelper.tag = sendIntegral +"/"+ (isTakeout == 0 ? BuySuccessFrag.TYPE_ORDINARY : BuySuccessFrag.TYPE_DELIVERY)+ "/" + map.get("order_id");
                // pay_info is itself a JSON object, and only its "prepayId" key is extracted for
                // the WeChat call.
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"),
                        new String[]{"prepayId"}));
                break;
            case "OUTLINEPAY":
                // Cash on delivery needs no payment step, so it opens the success screen at once
                // and adds b_delivery true.
                replaceFragment(new BuySuccessFrag().setArgument(
                        new String[]{"s_integral", "i_order_type", "b_delivery", "s_order_id"},
                        new Object[]{sendIntegral, isTakeout == 0 ? BuySuccessFrag.TYPE_ORDINARY : BuySuccessFrag.TYPE_DELIVERY, true, map.get("order_id")}), true);
                break;
        }
    }

    /**
     * One flag is applied to all five red packet and points views, so they are always enabled or
     * disabled together.
     */
    private void enablePickAndIntegral(boolean hasPick) {
        setEnables(
                new View[] {tvRedPicket, findViewById(R.id.lin_red_picket), switchView,
                        tvIntegralWithMoney, findViewById(R.id.tv_integral_num)},
                new boolean[] {hasPick, hasPick, hasPick, hasPick, hasPick});
    }

    /**
     * The title-bar back button leaves at once only before submission; afterwards it shows alert
     * 1.
     */
    @Override
    public void onLeftClickListener() {
        if (isPayed) {
            showDialog(1, null, null);
        } else {
            popBackStack();
        }
    }

    /**
     * Ids 1 and 2 build the same unfinished-order alert with this fragment as listener and no tag,
     * which onIOSClick relies on. Id 3 confirms cash on delivery, id 4 lists delivery slots and id
     * 5 lists red packets.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        Dialog dialog;
        switch (id) {
            case 1:
            case 2:
                dialog = new IOSAlertDialog(getActivity())
                        .setTitle(getString(R.string.text_order_not_complete))
                        .setMessage(getString(R.string.text_confirm_back))
                        .setNegativeText(getString(R.string.text_back))
                        .setPositiveText(getString(R.string.text_continue_payment))
                        .setOnIOSAlertClickListener(this);
                break;
            case 3:
                dialog = new IOSAlertDialog(getActivity())
                        .setTitle("货到付款不支持红包,积分和优惠活动,是否切换?")
                        .setOnIOSAlertClickListener(new OnCashDeliveryClickListener());
                break;
            case 4://送出时间
                dialog = new IOSListDialog(getActivity()).setIOSListData(deliveryData)
                        .setOnIOSItemClickListener(new OnDeliveryTimeItemClickListener());
                break;
            // "No red packet" is item 0, so list position p maps to mapList index p-1. mapList is
            // set as the dialog tag for OnBonusItemClickListener.
            case 5:
                List<Map<String, Object>> mapList = JsonFormat.formatArray(bonus,
                        new String[]{"id", "bonus_money", "money_limit", "shop_id"});
                List<IOSListDialog.IOSListItem> data = new ArrayList<>();
                data.add(new IOSListDialog.IOSListItem("不使用红包", 0));
                for (int i = 0; i < mapList.size(); i++) {
                    data.add(new IOSListDialog.IOSListItem(
                            getString(R.string.text_f_cash_bonus, mapList.get(i).get("bonus_money")), 0));
                }
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new OnBonusItemClickListener())
                        .setIOSListData(data).setTag(mapList);
                break;
            default:
                dialog = super.onCreateDialog(id, args, tag);
                break;
        }
        return dialog;
    }

    /**
     * After submission the hardware key is consumed and alert 2 is shown instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isPayed) {
            showDialog(2, null, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A missing preview is refused first. The address is checked only when the address group is
     * visible, and setAddress hides it when the preview has neither "address" nor "add_address".
     */
    private void confirmOrder() {
        if (UltimateUtils.isEmpty(result)) {
            sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
            return;
        }
        View view = findViewById(R.id.lin_address_group);
        if (UltimateViewHelper.getViewVisibility(view) == View.GONE) confirm();
        else if (isEmpty(addressId)) {
            sendMessage(null, getString(R.string.text_not_have_address_please_add),
                    null, MessageHandler.WHAT_TOAST);
        } else confirm();
    }

    /**
     * shop_list is forwarded from the raw preview JSON; if reading it throws, o stays null and the
     * order is still sent.
     */
    private void confirm() {
        Object o = null;
        try {
            o = JsonFormat.getJson(result).get("shop_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // delivery_time is sent in seconds and is 0 when there is no delivery. Index 0 holds the
        // time taken when the screen was built, not when the order is submitted.
        long deliveryTime = 0;
        if (isDelivery)
        deliveryTime = deliveryListTime.get((int) getViewTag(R.id.tv_delivery_time)) / 1000;

        // is_use_integral is "1" or "0" from the switch; pay_type is mapped from payType 0, 1 or 2
        // by PayHelper.getPayType; the note and invoice texts are read from their views.
        JSONObject orderInfo = JsonFormat.getJson(
            new String[]{"address_id", "shop_list", "is_use_integral",
                    "bonus_id", "pay_type", "delivery_time", "remark", "invoice_info"},
            new Object[]{addressId, o, switchView.isOn() ? "1" : "0",
                    bonusId == null ? "0" : bonusId, PayHelper.getPayType(payType),
                    String.valueOf(deliveryTime), getTextViewText(R.id.et_note), getTextViewText(R.id.tv_receipt)});
        if (isShopCart) {
            try {
                orderInfo.put("cart", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // order_info goes as a JSON string, and order_list_id is null on the first submit.
        openUrl(Cons.URL.BASE + "/shop/commonorder/addOrder",
                new RequestParams(new String[]{"sess_id", "order_info", "order_list_id"},
                        new String[]{getSessId(), String.valueOf(orderInfo), orderListId}));
    }

    /**
     * Returns true for every request id.
     */
    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_red_picket://红包
                showDialog(5);
                break;
            case R.id.lin_alipay://支付宝
            case R.id.lin_wechat://微信支付
            case R.id.lin_delivery://货到付款
                setPayType(v);
                break;
            case R.id.tv_confirm://确定
                confirmOrder();
                break;
            case R.id.lin_delivery_time://送出时间
                showDialog(4);
                break;
            case R.id.lin_address_group://选择地址
                // The chosen address comes back in onActivityResult under
                // MyAddressFrag.REQUEST_CODE_ADDRESS.
                startFragmentForResult(
                        new MyAddressFrag().setArgument(new String[]{"b_isChoose"}, new Object[]{true}),
                        MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
            case R.id.lin_receipt://发票
                // The current invoice text is passed in for editing, and the result comes back
                // under request code 111.
                startFragmentForResult(new EditReceiptFrag().setArgument(new String[]{"text"},
                        new Object[]{getTextViewText(R.id.tv_receipt)}), 111);
                break;
        }
    }

    /**
     * Alipay and WeChat re-enable red packet and points only before submission. Cash on delivery
     * changes nothing here and waits for the alert 3 confirmation. The adapter is refreshed
     * because its rows hide shop activities under cash on delivery.
     */
    private void setPayType(View v) {
        switch (v.getId()) {
            case R.id.lin_alipay:
                setDefault();
                if (!isPayed) {
                    enablePickAndIntegral(true);
                }
                setText(R.id.tv_ic_alipay, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_alipay, R.color.c_18b4ed);
                payType = 0;
                mIsCashDelivery = false;
                updateOrderMoney();
                if (mOrderAdapter != null) {
                    mOrderAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.lin_wechat:
                setDefault();
                if (!isPayed) {
                    enablePickAndIntegral(true);
                }
                setText(R.id.tv_ic_wechat, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_wechat, R.color.c_18b4ed);
                payType = 1;
                mIsCashDelivery = false;
                updateOrderMoney();
                if (mOrderAdapter != null) {
                    mOrderAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.lin_delivery:
                showDialog(3, null, null);
                break;
        }
    }

    /**
     * Only the tagless alerts 1 and 2 are acted on. Positive resubmits through confirmOrder, and
     * any other button leaves the screen.
     */
    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        if (tag == null) {
            if (v.getId() == R.id.tv_positive) {
                confirmOrder();
            } else {
                popBackStack();
            }
        }
    }

    /**
     * Clears all three payment icons so that only the option marked afterwards shows a tick.
     */
    private void setDefault() {
        setText(R.id.tv_ic_alipay, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_alipay, R.color.c_999999);
        setText(R.id.tv_ic_wechat, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_wechat, R.color.c_999999);
        setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_999999);
    }

    /**
     * A points value of zero or less hides the points row, and the switch never takes part. An
     * empty "bonus_list" hides the red packet group.
     */
    private void setIntegral(Map<String, Object> map) {
        integralMoney = Double.valueOf(map.get("integral_money").toString());
        setText(new int[]{R.id.tv_giving_integral, R.id.tv_integral_num},
                new String[]{isEmpty(map.get("send_integral")) ? "0" : map.get("send_integral").toString(),
                        isEmpty(map.get("my_integral")) ? "0" : map.get("my_integral").toString()},
                new int[]{R.string.text_f_giving_integral, R.string.text_f_current_integral});
        if (integralMoney <= 0) {
            setViewVisible(R.id.lin_integral, View.GONE);
        } else {
            tvIntegralWithMoney.setText(getString(R.string.text_f_with_how_many_is_worth_much_integral,
                    map.get("use_integral"), integralMoney));
        }
        bonus = map.get("bonus_list");
        if (isEmpty(bonus)) {
            setViewVisible(R.id.lin_red_picket_group, View.GONE);
        } else {
            tvRedPicket.setText(R.string.text_not_use_integral);
        }
    }

    /**
     * Binds one popup row from its "describe" value, kept to a single line.
     */
    @Override
    public void onDataChange(Object item, Holder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        TextView tv = (TextView) holder.getView(R.id.text1);
        tv.setSingleLine();
        holder.setText(R.id.text1, map.get("describe").toString());
    }

    /**
     * mTotalMoney sums now_price times num over every goods item, plus each shop's delivery_price.
     * Example: goods 12.5×2 and 8×1 with a delivery fee of 3 give 36. It accumulates with +=, so
     * it relies on being called once, from initEvent.
     */
    private void setShopInfo(Map<String, Object> map) {
    if (!isEmpty(map.get("shop_list"))) {
        ListView lv = (ListView) findViewById(R.id.lv);
        List<Map<String, Object>> shopList = JsonFormat.formatArray(map.get("shop_list"),
                new String[]{"shop_id", "shop_name", "shop_logo", "goods_list",
                        "goods_amount", "delivery_price", "order_amount", "bonus_money", "discount",
                                "invoice"});
        lv.setAdapter(mOrderAdapter = new ConfirmOrderAdapter(getActivity(), shopList,
                R.layout.lay_confirm_order_take_out_item));
        // Only the first shop's "invoice" flag decides whether the receipt row is shown.
        if (((int) shopList.get(0).get("invoice") == 0)) {
            setViewVisible(R.id.lin_receipt, View.GONE);
        }
        for (Map<String, Object> m : shopList) {
            List<Map<String, Object>> goodsList = JsonFormat.formatArray(
                    m.get("goods_list"), new String[]{"now_price", "num"});
            for (Map<String, Object> goods : goodsList) {
                mTotalMoney += Double.valueOf(goods.get("now_price").toString()) *
                        Integer.valueOf(goods.get("num").toString());
            }
            mTotalMoney += Double.valueOf(m.get("delivery_price").toString());
        }
        // mTotalMoney is only displayed as the total and charged under cash on delivery, while
        // online payment starts from the server's need_to_paid.
        mNeedToPaid = Double.valueOf(map.get("need_to_paid").toString());
        Map<String, Object> discount = JsonFormat.formatJson(map.get("discount_sum"),
                new String[]{"full_cut", "full_free"});
        mCouponsMoney = Double.valueOf(discount.get("full_cut").toString())
                                + Double.valueOf(discount.get("full_free").toString());
        setText(R.id.tv_order_total,
                String.format("总计 ¥%s", NumberFormat.formatDouble(mTotalMoney)));
        updateOrderMoney();
    }
}

    /**
     * Cash on delivery charges mTotalMoney with no reductions. Online payment charges mNeedToPaid
     * minus the red packet, minus integralMoney when the switch is on. Every result of zero or
     * less is shown as 0.01.
     */
    private void updateOrderMoney() {
        String actuallyMoney;
        double redPickIntegral = 0;
        if (mIsCashDelivery) {
            actuallyMoney = NumberFormat.formatDouble(mTotalMoney <= 0 ? 0.01 : mTotalMoney);
        } else {
            // The red packet alone covers the amount. If the switch was last turned on by the
            // user, the red packet is dropped and points apply. Otherwise the switch is turned off
            // and the red packet stays. Example: need 20, red packet 25: a user-switched-on state
            // pays 20 minus the points, and a red packet picked last pays 0.01.
            if (mNeedToPaid - redPicketMoney <= 0) {
                if (switchView.isSwitchByUser() && switchView.isOn()) {
                    bonusId = null;
                    tvRedPicket.setText(R.string.text_not_use_integral);
                    redPicketMoney = 0;
                    redPickIntegral = redPicketMoney + (switchView.isOn() ? integralMoney : 0);
                    actuallyMoney = NumberFormat.formatDouble(
                            (mNeedToPaid - redPickIntegral) <= 0 ? 0.01 : (mNeedToPaid - redPickIntegral));
                } else {
                    if (switchView.isOn()) {
                        switchView.setOn(false, true);
                    }
                    redPickIntegral = redPicketMoney;
                    actuallyMoney = NumberFormat.formatDouble(
                            (mNeedToPaid - redPickIntegral) <= 0 ? 0.01 : (mNeedToPaid - redPickIntegral));
                }
            } else {
                // When the points are on and alone cover the amount, the red packet is cleared,
                // and the points are the only reduction.
                if (switchView.isOn() && mNeedToPaid - integralMoney <= 0) {
                    bonusId = null;
                    tvRedPicket.setText(R.string.text_not_use_integral);
                    redPicketMoney = 0;
                    redPickIntegral = redPicketMoney + (switchView.isOn() ? integralMoney : 0);
                    actuallyMoney = NumberFormat.formatDouble(
                            (mNeedToPaid - redPickIntegral) <= 0 ? 0.01 : (mNeedToPaid - redPickIntegral));
                } else {
                    redPickIntegral = redPicketMoney + (switchView.isOn() ? integralMoney : 0);
                    actuallyMoney = NumberFormat.formatDouble(
                            (mNeedToPaid - redPickIntegral) <= 0 ? 0.01 : (mNeedToPaid - redPickIntegral));
                }
            }
        }
        // Span flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Characters 0 to 2 ("实付") are dark and
        // the amount after them is red.
        String fOrderActuallyMoney = String.format("实付 ¥%s", actuallyMoney);
        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_order_actually_paid),
                fOrderActuallyMoney,
                new UltimateViewHelper.TextSpanSet(
                        UltimateViewHelper.SpanType.ForegroundColorSpan,
                        new int[]{0, 2}, new int[]{2, fOrderActuallyMoney.length()},
                        new int[]{getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_ff635b)},
                        new int[]{33, 33}));
        // The same colouring, but the label "待支付" is three characters, so the split is at index 3.
        String fActuallyMoney = String.format("待支付 ¥%s", actuallyMoney);
        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_actually_paid), fActuallyMoney,
                new UltimateViewHelper.TextSpanSet(
                        UltimateViewHelper.SpanType.ForegroundColorSpan,
                        new int[]{0, 3}, new int[]{3, fActuallyMoney.length()},
                        new int[]{getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_ff635b)},
                        new int[]{33, 33}));
        // Server discounts plus the red packet and points actually applied in this pass; cash on
        // delivery shows 0.00 instead.
        String coupon = NumberFormat.formatDouble(
                mCouponsMoney + redPickIntegral);
        setText(R.id.tv_order_coupons,
                String.format("优惠 ¥%s", mIsCashDelivery ? "0.00" : coupon));
        setText(R.id.tv_coupons, String.format("已优惠 ¥%s", mIsCashDelivery ? "0.00" : coupon));
    }

    /**
     * With neither key present, the cash-on-delivery option and the address group are both hidden,
     * which also makes confirmOrder skip its address check. An address object without address text
     * shows the add-address prompt instead.
     */
    private void setAddress(Map<String, Object> map) {
    //没有地址直接隐藏地址信息
    if (isEmpty(map.get("address")) && isEmpty(map.get("add_address"))) {
        setViewVisible(R.id.lin_delivery, View.GONE);
        setViewVisible(R.id.lin_address_group, View.GONE);
    } else {
        Map<String, Object> address = JsonFormat.formatJson(map.get("address"),
                new String[]{"id", "address", "phone", "consigneename"});
        if (isEmpty(address.get("address"))) {
            setText(R.id.tv_consignee, R.string.text_not_have_address_please_add);
            setViewVisible(R.id.tv_address, View.GONE);
        } else {
            setText(new int[]{R.id.tv_address, R.id.tv_consignee, R.id.tv_phone_num},
                    new Object[]{address.get("address"),
                            address.get("consigneename"), address.get("phone")});
        }
        // Set in both inner branches, so an address object with an empty id leaves confirmOrder
        // asking for an address.
        addressId = UltimateUtils.getString(address.get("id"));
    }
}

    /**
     * Request code MyAddressFrag.REQUEST_CODE_ADDRESS returns a chosen address as JSON in "data". Request code 111 returns
     * the invoice text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker keeps the current address and invoice
        // text.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MyAddressFrag.REQUEST_CODE_ADDRESS:
                    // Re-shows the address line that setAddress hides when the preview had no
                    // address text.
                    setViewVisible(R.id.tv_address, View.VISIBLE);
                    Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"),
                            new String[]{"id", "phone", "consigneename", "address"});
                    addressId = map.get("id").toString();
                    setText(R.id.tv_phone_num, map.get("phone"));
                    setText(R.id.tv_address, map.get("address"));
                    setText(R.id.tv_consignee, map.get("consigneename"));
                    break;
                case 111:
                    setText(R.id.tv_receipt, data.getStringExtra("data"));
                    break;
            }
        }
    }

    /**
     * Every toggle, by the user or in code, recalculates the amounts.
     */
    @Override
    public void onSwitchStateChange(boolean isOn) {
        updateOrderMoney();
    }

    /**
     * One row per shop, each with its own goods ListView. The activity block depends on
     * mIsCashDelivery, which is why payment-type changes call notifyDataSetChanged.
     */
    private class ConfirmOrderAdapter extends CommonAdapter {
        public ConfirmOrderAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            ListView lv = (ListView) holder.getView(R.id.lv);
            lv.setAdapter(new ConfirmOrderGoodsAdapter(getActivity(),
                    JsonFormat.formatArray(map.get("goods_list"),
                            new String[]{"goods_id", "num", "title", "subtitle",
                                    "original_price", "now_price", "home_img", "attribute_name"}),
                    R.layout.lay_confirm_order_goods_item));
            // The shipping fee row appears only when delivery_price is non-zero.
            if (Double.valueOf(map.get("delivery_price").toString()) == 0) {
                holder.setVisibility(R.id.lin_extra, View.GONE);
            } else {
                holder.setVisibility(R.id.lin_extra, View.VISIBLE);
                holder.setText(R.id.tv_shipping_fee, String.format("¥%s", map.get("delivery_price")));
            }
            //折扣活动
            Map<String, Object> discount = JsonFormat.formatJson(map.get("discount"),
                    new String[]{"full_free", "full_cut", "full_give"});
            boolean reductionEmpty = UltimateUtils.isEmpty(discount.get("full_cut"));
            boolean sendEmpty = UltimateUtils.isEmpty(discount.get("full_give"));
            boolean freeEmpty = UltimateUtils.isEmpty(discount.get("full_free"));
            // Under cash on delivery, or with no discounts, the whole activity block is hidden and
            // the return skips the per-row updates below.
            if (mIsCashDelivery || (reductionEmpty && sendEmpty && freeEmpty)) {
                holder.setVisibility(R.id.lin_shop_activities, View.GONE);
                return;
            }
            holder.setVisibility(R.id.lin_shop_activities, View.VISIBLE);
            // Each label has an icon string from resources followed by text. The first character
            // gets its own colour and 55 px size, and the rest is grey at 48 px, so the icon
            // string is taken to be one character.
            if (!reductionEmpty) {
                Map<String, Object> reduction = JsonFormat.formatJson(discount.get("full_cut"),
                        new String[]{"full", "cut"});
                holder.setVisibility(R.id.rl_reduction, View.VISIBLE);
                String text= getString(R.string.text_ic_full_reduction_1) + " 满减优惠";
                holder.setTextSpanSet(R.id.tv_reduction, text,
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0, 1}, new int[]{1, text.length()},
                                new int[]{getResources().getColor(R.color.c_ff635b), getResources()
                                        .getColor(R.color.c_999999)},
                                new int[]{33, 33}
                        ), new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0, 1}, new int[]{1, text.length()},
                                new int[]{55, 48}, new int[]{33, 33}));
                holder.setText(R.id.tv_reduction_money, "- ¥" + reduction.get("cut"));
            } else {
                holder.setVisibility(R.id.rl_reduction, View.GONE);
            }
            if (!sendEmpty) {
                holder.setVisibility(R.id.rl_send, View.VISIBLE);
                Map<String, Object> send = JsonFormat.formatJson(discount.get("full_give"),
                        new String[]{"full", "give", "goods_name"});
                String text = getString(R.string.text_ic_full_send_1) + " 满送活动";
                holder.setTextSpanSet(R.id.tv_send, text,
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0, 1}, new int[]{1, text.length()},
                                new int[]{getResources().getColor(R.color.c_18b4ed), getResources()
                                        .getColor(R.color.c_999999)},
                                new int[]{33, 33}
                        ), new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0, 1}, new int[]{1, text.length()},
                                new int[]{55, 48}, new int[]{33, 33}));
                holder.setText(R.id.tv_send_content, "赠送" + send.get("goods_name"));
            } else  {
                holder.setVisibility(R.id.rl_send, View.GONE);
            }
            if (!freeEmpty) {
                holder.setVisibility(R.id.rl_free, View.VISIBLE);
                String text = getString(R.string.text_ic_full_free_1) + " 满免配送费";
                holder.setTextSpanSet(R.id.tv_free, text,
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0, 1}, new int[]{1, text.length()},
                                new int[]{getResources().getColor(R.color.c_2aae84), getResources()
                                        .getColor(R.color.c_999999)},
                                new int[]{33, 33}
                        ), new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0, 1}, new int[]{1, text.length()},
                                new int[]{55, 48}, new int[]{33, 33}));
                // The free-delivery saving shown is the shop's own delivery_price.
                holder.setText(R.id.tv_free_money, "- ¥" + map.get("delivery_price"));
            } else  {
                holder.setVisibility(R.id.rl_free, View.GONE);
            }
        }
    }

    /**
     * Shows each goods line as unit price times count, plus the formatted line total; "num" must
     * already be an Integer for the cast.
     */
    private class ConfirmOrderGoodsAdapter extends CommonAdapter {
        public ConfirmOrderGoodsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_goods_name, map.get("title"));
            int num = (int) map.get("num");
            Double nowPrice = Double.valueOf(map.get("now_price").toString());
            holder.setText(R.id.tv_num, "¥" + nowPrice + "*" + num);
            holder.setText(R.id.tv_price, "¥" + NumberFormat.formatDouble(
                    nowPrice * num));
            if (UltimateUtils.isEmpty(map.get("attribute_name"))) {
                holder.setVisibility(R.id.tv_specifications, View.GONE);
            } else {
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
                holder.setText(R.id.tv_specifications, map.get("attribute_name"));
            }
        }
    }

    /**
     * Position 0 uses an empty map, so bonusId becomes null and the red packet amount becomes 0.
     * Clearing switch-by-user marks the red packet as the latest choice, which updateOrderMoney
     * uses to keep it over points.
     */
    private class OnBonusItemClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            Map<String, Object> map;
            if (position == 0) {
                map = new HashMap<>();
            } else {
                map = ((List<Map<String, Object>>) tag).get(position - 1);
            }
            switchView.setSwitchByUser(false);
            tvRedPicket.setText(item.getText());
            bonusId = isEmpty(map.get("id")) ? null : map.get("id").toString();
            redPicketMoney = isEmpty(map.get("bonus_money")) ? 0 : Double.valueOf(map.get("bonus_money").toString());
            updateOrderMoney();
        }
    }

    /**
     * Only the positive button switches to cash on delivery. It sets payType 2, turns points off,
     * locks and clears the red packet and recalculates. Cancelling keeps the previous payment
     * type.
     */
    private class OnCashDeliveryClickListener implements IOSAlertDialog.OnIOSAlertClickListener {
        @Override
        public void onIOSClick(View v, Object tag, int flag) {
            if (v.getId() == R.id.tv_positive) {
                mIsCashDelivery = true;
                setDefault();
                setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_18b4ed);
                payType = 2;
                switchView.setOn(false);
                enablePickAndIntegral(false);
                tvRedPicket.setText(R.string.text_not_use_integral);
                bonusId = null;
                redPicketMoney = 0;
                updateOrderMoney();
                if (mOrderAdapter != null) {
                    mOrderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The position is stored as the view tag, which confirm uses as an index into
     * deliveryListTime; both lists start with the "now" entry.
     */
    private class OnDeliveryTimeItemClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            setText(R.id.tv_delivery_time, data.getText());
            setViewTag(R.id.tv_delivery_time, position);
        }
    }
}
