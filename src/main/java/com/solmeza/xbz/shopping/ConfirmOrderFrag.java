/*
 * Shows an order summary built from the JSON passed in "s_result" and lets the user choose an
 * address, a payment method, a red packet bonus, integral deduction and, for takeaway orders, a
 * delivery time. initEvent parses the JSON once and fills the screen through setDeliveryTime,
 * setAddress, setListAdapter, setIntegral and setMoney. Each later selection changes payType,
 * bonusId, redPicketMoney or the switch, and the shown amount is recomputed by setCurrentMoney.
 * confirm posts the order; onConnComplete then sets isPay, locks bonus and integral, and
 * dispatches on the returned pay_type. Once isPay is set, leaving the screen asks first, and the
 * dialog's positive button resubmits through confirmOrder.
 */
package com.solmeza.xbz.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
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
import com.solmeza.xbz.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 确认订单
 */
public class ConfirmOrderFrag extends UltimateNetFrag implements ListPopupWindow.ListPopupDataSetObserver, IOSAlertDialog.OnIOSAlertClickListener, IOSSwitchView.OnSwitchStateChangeListener, View.OnClickListener {

    /**
     * Filled by setIntegral: each parsed bonus gets a "describe" text, and an entry holding only
     * "describe" is inserted at index 0 for the no-bonus choice; onDataChange reads the "describe"
     * key.
     */
    private List<Map<String, Object>> bonusList;

    // 可选的送达时间（毫秒），首项为立即送出
    private List<Long> deliveryListTime = new ArrayList<>();
    /**
     * State of the integral deduction switch; it sets is_use_integral in confirm and feeds
     * setCurrentMoney, which reads both isOn and isSwitchByUser.
     */
    private IOSSwitchView switchView;
    /**
     * Amount subtracted when the switch is on, taken from integral_money; a value of 0 or less
     * hides the integral row.
     */
    private double integralMoney;
    /**
     * bonus keeps the raw bonus_list value, which dialog 5 parses again each time it is built;
     * sendIntegral comes from the addOrder reply and is passed on to BuySuccessFrag or
     * PayHelper.tag.
     */
    private Object bonus , sendIntegral;
    /**
     * Tick icons of the three payment rows; setDefault resets all three to hollow circles before
     * one is marked.
     */
    private TextView tvIcAlipay, tvIcWechat, tvIcDelivery;

    private ListView lv;
    private TextView tvPhone, tvAddress, tvConsignee;
    private ListPopupWindow mListPopup;
    private ScrollView scrollView;
    private TextView tvMoney;
    private View linRedPicket, linIntegral, linAddress;
    private TextView tvDefAddress;
    private TextView tvRedPicket, tvRedPicket1, tvIcRedPicket, tvIntegralWithMoney;
    /**
     * Raw JSON from the "s_result" argument; confirm reads shop_list from it again, and when it is
     * empty confirmOrder only shows a toast.
     */
    private Object result;
    /**
     * addressId comes from setAddress or the address picker; a null bonusId is sent as "0".
     */
    private String addressId, bonusId;
    // 选择的付款方式
    private int payType;
    // 是否已提交订单
    private boolean isPay;
    // is_takeout 非0为外卖订单
    private int isTakeout;
    /**
     * Null until the first addOrder reply sets it; from then on it is sent with each resubmission
     * made by confirm.
     */
    private String orderListId;
    /**
     * Money of the chosen bonus, 0 when none is chosen or the bonus is dropped in setCurrentMoney.
     */
    private double redPicketMoney;
    /**
     * Server amount before any deduction, from need_to_paid; setCurrentMoney reads it but never
     * changes it.
     */
    private double currentMoney;
    /**
     * isShopCart adds "cart": 1 to the order; isDelivery is the takeaway flag from the arguments,
     * not the cash-on-delivery choice, which is payType 2.
     */
    private boolean isShopCart, isDelivery;
    /**
     * Labels for the delivery time dialog; index i here matches index i in deliveryListTime.
     */
    private List<IOSListDialog.IOSListItem> deliveryData = new ArrayList<>();

    {
        // Added in the instance initializer so "立即送出" sits at index 0, before setDeliveryTime
        // appends its slots, matching the current time that setDeliveryTime stores at index 0.
        deliveryData.add(new IOSListDialog.IOSListItem("立即送出", 0));
    }
    @Override
    public int setContentView() {
        return R.layout.lay_confirm_order;
    }

    @Override
    public void initView() {
        lv = (ListView) findViewById(R.id.lv);
        tvPhone = (TextView) findViewById(R.id.tv_phone_num);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);
        tvMoney = (TextView) findViewById(R.id.tv_current_price);
        tvIcAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
        tvIcWechat = (TextView) findViewById(R.id.tv_ic_wechat);
        tvIcDelivery = (TextView) findViewById(R.id.tv_ic_cash_on_delivery);
        tvDefAddress = (TextView) findViewById(R.id.tv_def_address);
        linAddress = findViewById(R.id.lin_address);
        tvRedPicket = (TextView) findViewById(R.id.tv_red_picket);
        tvRedPicket1 = (TextView) findViewById(R.id.tv_red_picket1);
        tvIcRedPicket = (TextView) findViewById(R.id.tv_ic_red_picket);
        linRedPicket = findViewById(R.id.lin_red_picket);
        linIntegral = findViewById(R.id.lin_integral);
        switchView = (IOSSwitchView) findViewById(R.id.switch_view);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tvIntegralWithMoney = (TextView) findViewById(R.id.tv_integral_with_money);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The ids registered here are handled in onClick; tv_delivery_time is registered only in
        // takeaway mode.
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_confirm_orders);
        setOnClick(this, new int[]{R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat, R.id.lin_delivery, R.id.lin_red_picket,
                R.id.lin_address_group, R.id.tv_ic_location});

        // Argument keys carry a type prefix; both boolean arguments must be present, because
        // unboxing a null Boolean throws.
        Map<String, Object> argument = getArgument(new String[]{"s_result", "b_isShopCart", "b_isDelivery"});
        result = argument.get("s_result");
        isShopCart = (Boolean) argument.get("b_isShopCart");
        // 是否外卖
        if (isDelivery = (Boolean) argument.get("b_isDelivery")) {
            // Takeaway mode shows the time row; tag 0 selects index 0 of deliveryListTime, the
            // current time.
            setViewVisible(R.id.lin_delivery_time, View.VISIBLE);
            // 点击外卖时间--可选时间
            setOnClick(this, new int[]{R.id.tv_delivery_time});
            setText(R.id.tv_delivery_time, "立即送出");
            setViewTag(R.id.tv_delivery_time, 0);
        } else {
            // Without takeaway the note row is hidden, though confirm still reads et_note into
            // remark.
            setViewVisible(R.id.lin_note, View.GONE);
        }

        // With an empty result nothing is filled in, so addressId stays null and currentMoney
        // stays 0.
        if (!UltimateUtils.isEmpty(result)) {
            Map<String, Object> map = JsonFormat.formatJson(result,
                    new String[]{"address", "shop_list", "use_integral", "bonus_list", "send_integral", "my_integral", "use_integral",
                            "integral_money", "need_to_paid", "add_address", "is_takeout", "open_time", "close_time"});

            setDeliveryTime(map);
            setAddress(map);
            setListAdapter(map);
            // setIntegral runs before setMoney because setMoney calls setCurrentMoney, which needs
            // integralMoney already set.
            setIntegral(map);
            setMoney(map);
            // is_takeout must be an integer string; onConnComplete uses it to choose the success
            // page type and the PayHelper.tag suffix.
            isTakeout = Integer.valueOf(map.get("is_takeout").toString());
        }

        // From here on each switch toggle calls onSwitchStateChange and recomputes the amount.
        switchView.setOnSwitchStateChangeListener(this);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 按30分钟间隔生成到打烊前的可选送达时间
     */
    private void setDeliveryTime(Map<String, Object> map) {
        // Only takeaway orders get time slots; otherwise both lists keep their initial sizes (1
        // and 0) and confirm never reads them.
        if (isDelivery) {
            // close_time is in seconds and is converted to milliseconds to compare with the clock.
            long closeTime = Long.valueOf(map.get("close_time").toString()) * 1000;
            long currentTime = System.currentTimeMillis();
            // Index 0 is the moment the screen opened, so "立即送出" sends that time, not the time of
            // submission.
            deliveryListTime.add(currentTime);
            // Minutes left until closing; if the shop is already closed this is negative and the
            // loop adds nothing.
            long p = (closeTime - currentTime) / (1000 * 60);
            // 送达时间间隔（分钟）
            int interval = 30;
            // Example: 95 minutes to closing gives 95 / 30 = 3 slots, at now + 30, + 60 and + 90
            // minutes.
            for (int i = 0; i < p / interval; i++) {
                // The step is worked out in int, 1,800,000 ms per 30 minutes, before it is added
                // to the long current time.
                long time = currentTime + (i + 1) * 1000 * 60 * interval;
                deliveryListTime.add(time);
                // Only the HH:mm label goes into the dialog list; the full millisecond value stays
                // in deliveryListTime at the same index.
                deliveryData.add(new IOSListDialog.IOSListItem(DateFormat.formatDate(time, "HH:mm"), 0));
            }
        }
    }


    // 下单请求完成后发起支付
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Marks the order as placed, so the back button and key presses now show a dialog instead
        // of leaving.
        isPay = true;
        // Bonus and integral are locked once the server has answered.
        enablePickAndIntegral(false);
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"pay_type", "send_integral", "pay_info", "order_list_id"});
        sendIntegral = map.get("send_integral");
        // Kept for resubmission; order_list_id must be present in the reply or toString throws.
        orderListId = map.get("order_list_id").toString();
        // Only the three listed pay_type values lead anywhere; any other value leaves the user
        // here with isPay set.
        switch (map.get("pay_type").toString()) {
            // 货到付现
            case "OUTLINEPAY":
                // Cash on delivery goes straight to the success page with b_delivery true;
                // is_takeout 0 picks TYPE_ORDINARY.
                replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "b_delivery"},
                        new Object[]{sendIntegral, isTakeout == 0 ? BuySuccessFrag.TYPE_ORDINARY : BuySuccessFrag.TYPE_DELIVERY, true}), true);
                break;
            // 支付宝
            case "ALIPAY":
                // The success page replaces this one only when the Alipay callback reports
                // success; on failure the user stays here and can resubmit through the back
                // dialog.
                PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean result) {
                        if (result)
                            replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type"},
                                    new Object[]{sendIntegral, isTakeout != 0 ? BuySuccessFrag.TYPE_DELIVERY : BuySuccessFrag.TYPE_ORDINARY}), true);
                    }
                });
                break;
            // 微信
            case "WXPAY":
                // Example: sendIntegral 20 on a takeaway order gives "20/1"; other orders end in
                // "/2".
                PayHelper.tag = sendIntegral + "/" + (isTakeout != 0 ? 1 : 2);
                // Only prepayId is parsed out of pay_info before it is handed to wxPay.
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), new String[]{"prepayId"}));
                break;
        }
    }

    /**
     * 设置红包和积分是否可用
     *
     * @param enable true 可用，false 不可用
     */
    private void enablePickAndIntegral(boolean enable) {
        // The eight views and eight flags pair up by position, so adding a view needs a matching
        // flag.
        setEnables(new View[]{tvRedPicket1, tvRedPicket,
                        tvIcRedPicket, linRedPicket, switchView,
                        tvIntegralWithMoney, findViewById(R.id.tv_integral_num), findViewById(R.id.tv_temp)},
                new boolean[]{enable, enable, enable, enable, enable, enable, enable, enable});
        // The red packet row also switches border drawable, since its enabled state is shown by
        // colour.
        if (enable)
            linRedPicket.setBackgroundResource(R.drawable.bg_stroke_18b4ed_1_corner_2_solid_white);
        else
            linRedPicket.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_1_corner_4);
    }

    @Override
    public void onLeftClickListener() {
        // After an order is placed, dialog 1 asks whether to continue paying instead of leaving.
        if (isPay) {
            showDialog(1, null, null);
        } else {
            popBackStack();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        Dialog dialog;
        // Dialogs 1 and 2 carry no tag, so onIOSClick handles them as back prompts; dialog 3 is
        // tagged "change" and takes the other branch.
        switch (id) {
            case 1:
                dialog = new IOSAlertDialog(getActivity())
                        .setTitle(getString(R.string.text_order_not_complete))
                        .setMessage(getString(R.string.text_confirm_back))
                        .setNegativeText(getString(R.string.text_back))
                        .setPositiveText(getString(R.string.text_continue_payment))
                        .setOnIOSAlertClickListener(this);
                break;
            case 2:
                dialog = new IOSAlertDialog(getActivity())
                        .setTitle(getString(R.string.text_order_not_complete))
                        .setMessage(getString(R.string.text_confirm_back))
                        .setNegativeText(getString(R.string.text_back))
                        .setPositiveText(getString(R.string.text_continue_payment))
                        .setOnIOSAlertClickListener(this);
                break;
            // 切换货到付款提示
            case 3:
                dialog = new IOSAlertDialog(getActivity())
                        .setTitle("货到付款不支持使用红包和积分,是否切换?")
                        .setOnIOSAlertClickListener(this)
                        .setTag("change");
                break;
            // 选择送达时间
            case 4:
                // Built from deliveryData, which setDeliveryTime filled before the dialog is first
                // shown.
                dialog = new IOSListDialog(getActivity())
                        .setIOSListData(deliveryData)
                        .setOnIOSItemClickListener(new OnDeliveryTimeItemClickListener());
                break;
            // 选择使用的红包
            case 5:
                // The raw bonus JSON is parsed again here, so the list positions depend only on
                // bonus_list order.
                List<Map<String, Object>> mapList = JsonFormat.formatArray(bonus, new String[]{
                        "id", "bonus_money", "money_limit", "shop_id"});
                List<IOSListDialog.IOSListItem> data = new ArrayList<>();
                // Position 0 means no bonus; the parsed list is set as tag so the listener maps
                // position p to mapList index p - 1.
                data.add(new IOSListDialog.IOSListItem("不使用红包", 0));
                for (int i = 0; i < mapList.size(); i++) {
                    data.add(new IOSListDialog.IOSListItem(getString(R.string.text_f_cash_bonus, mapList.get(i).get("bonus_money")), 0));
                }
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new OnServiceTypeClickListener())
                        .setIOSListData(data)
                        .setTag(mapList);
                break;
            default:
                // Other ids go to the base class.
                dialog = super.onCreateDialog(id, args, tag);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isPay is set every key event is consumed and dialog 2 is shown.
        if (isPay) {
            showDialog(2, null, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 确定订单
     */
    private void confirmOrder() {
        // Checks run in order: missing data first; a hidden address group (set by setAddress)
        // means no address is needed; otherwise an address id is required.
        if (UltimateUtils.isEmpty(result)) {
            sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
        } else if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) == View.GONE) {
            confirm();
        } else if (isEmpty(addressId)) {
            sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
        } else {
            confirm();
        }
    }

    private void confirm() {
        // shop_list is read again from the raw result; on JSONException o stays null and is sent
        // as is.
        Object o = null;
        try {
            o = JsonFormat.getJson(result).get("shop_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays 0 for orders that are not takeaway.
        long deliveryTime = 0;
        // The tag on tv_delivery_time is an index into deliveryListTime, converted to seconds;
        // example: index 2 gives now + 60 minutes.
        if (isDelivery)
            // 送达时间单位秒
            deliveryTime = deliveryListTime.get((Integer) getViewTag(R.id.tv_delivery_time)) / 1000;
        // Keys and values pair up by position; the switch maps to "1" or "0", and payType is
        // turned into the server code by PayHelper.getPayType.
        JSONObject orderInfo = JsonFormat.getJson(new String[]{"address_id", "shop_list", "is_use_integral",
                        "bonus_id", "pay_type", "delivery_time", "remark"},
                new Object[]{addressId, o, switchView.isOn() ? "1" : "0",
                        bonusId == null ? "0" : bonusId, PayHelper.getPayType(payType), String.valueOf(deliveryTime),
                        getTextViewText(R.id.et_note)});
        // Orders from the shopping cart are flagged with cart = 1.
        if (isShopCart)
            try {
                orderInfo.put("cart", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // orderListId is null on the first submit and holds the previous reply's id on later ones.
        openUrl(Cons.URL.BASE + "/shop/commonorder/addOrder", new RequestParams(new String[]{"sess_id", "order_info", "order_list_id"},
                new String[]{getSessId(), String.valueOf(orderInfo), orderListId}));
    }

    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    /**
     * Binds one goods row inside a shop row's nested list.
     */
    private class ConfirmOrderGoodsAdapter extends CommonAdapter {

        public ConfirmOrderGoodsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            // Shows title, count as "x2" and current price as "¥" plus now_price.
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_num, "x" + map.get("num"));
            holder.setText(R.id.tv_price, "¥" + map.get("now_price"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 我的地址
            case R.id.lin_address_group:
                // The chosen address comes back through onActivityResult under the same request
                // code.
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose"}, new Object[]{true}), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
            // 支付方式
            case R.id.lin_alipay:
            case R.id.lin_wechat:
            case R.id.lin_delivery:
                // Alipay and WeChat are applied at once; cash on delivery first asks through
                // dialog 3.
                setPaytype(v);
                break;
            // 确认订单
            case R.id.tv_confirm:
                confirmOrder();
                break;
            // 选择红包
            case R.id.lin_red_picket:
                showDialog(5);
                break;
            // 外卖送达时间
            case R.id.tv_delivery_time:
                showDialog(4);
                break;
        }
    }

    /**
     * 设置支付方式
     */
    private void setPaytype(View v) {
        switch (v.getId()) {
            // 支付宝
            case R.id.lin_alipay:
                // Clears all three ticks, then marks the chosen one.
                setDefault();
                // Bonus and integral are enabled again only if no order has been placed yet.
                if (!isPay)
                    enablePickAndIntegral(true);
                tvIcAlipay.setText(R.string.text_ic_big_tick);
                tvIcAlipay.setTextColor(getResources().getColor(R.color.c_18b4ed));
                // payType 0 is Alipay, 1 is WeChat and 2 is cash on delivery; confirm sends it
                // through PayHelper.getPayType.
                payType = 0;
                break;
            // 微信
            case R.id.lin_wechat:
                setDefault();
                if (!isPay)
                    enablePickAndIntegral(true);
                tvIcWechat.setText(R.string.text_ic_big_tick);
                tvIcWechat.setTextColor(getResources().getColor(R.color.c_18b4ed));
                payType = 1;
                break;
            // 货到付款
            case R.id.lin_delivery:
                // The tick and payType change only when the user confirms in dialog 3.
                showDialog(3, null, null);
                break;
        }
    }

    /**
     * 返回提示及切换货到付款提示的点击事件处理
     */
    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // A null tag comes from dialogs 1 and 2: positive submits the order again, negative leaves
        // the screen.
        if (tag == null) {
            if (v.getId() == R.id.tv_positive) {
                confirmOrder();
            } else {
                popBackStack();
            }
        } else {
            // Tagged "change" from dialog 3; a negative answer leaves the previous payment choice
            // as it was.
            if (v.getId() == R.id.tv_positive) {
                setDefault();
                tvIcDelivery.setText(R.string.text_ic_big_tick);
                tvIcDelivery.setTextColor(getResources().getColor(R.color.c_18b4ed));
                payType = 2;
                // 红包和积分设置为不可用
                switchView.setOn(false);
                enablePickAndIntegral(false);
                tvRedPicket.setText(R.string.text_not_use_integral);
                bonusId = null;
                redPicketMoney = 0;
                setCurrentMoney();
            }
        }
    }

    /**
     * 恢复所有选择项
     */
    private void setDefault() {
        // Resets every payment icon to the unselected look; callers then mark one.
        tvIcAlipay.setText(R.string.text_ic_hollow_circle);
        tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcWechat.setText(R.string.text_ic_hollow_circle);
        tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcDelivery.setText(R.string.text_ic_hollow_circle);
        tvIcDelivery.setTextColor(getResources().getColor(R.color.c_999999));
    }

    /**
     * 设置 送积分 积分 红包
     */
    private void setIntegral(Map<String, Object> map) {
        // integral_money must be a numeric string or Double.valueOf throws.
        integralMoney = Double.valueOf(map.get("integral_money").toString());
        // 赠送积分和积分余额
        setText(new int[]{R.id.tv_giving_integral, R.id.tv_integral_num},
                new String[]{isEmpty(map.get("send_integral")) ? "0" : map.get("send_integral").toString(),
                        isEmpty(map.get("my_integral")) ? "0" : map.get("my_integral").toString()},
                new int[]{R.string.text_f_giving_integral, R.string.text_f_current_integral});

        // 不可使用积分
        if (integralMoney <= 0) {
            // The integral row is hidden when there is nothing to deduct, so the switch cannot be
            // used.
            linIntegral.setVisibility(View.GONE);
        } else {
            // Shows how many points buy how much money, using use_integral and integralMoney.
            tvIntegralWithMoney.setText(getString(R.string.text_f_with_how_many_is_worth_much_integral, map.get("use_integral"), integralMoney));
        }
        // 可使用的红包
        bonus = map.get("bonus_list");
        // With no bonuses the whole red packet group and its divider are hidden.
        if (!isEmpty(map.get("bonus_list"))) {
            // 设置可以使用的红包
            bonusList = JsonFormat.formatArray(map.get("bonus_list"), new String[]{
                    "id", "bonus_money", "money_limit", "shop_id"
            });
            // 为每个红包设置描述，并在首位插入不使用红包的项
            for (Map<String, Object> item : bonusList) {
                // Each bonus gets a display text built from its bonus_money.
                item.put("describe", getString(R.string.text_f_cash_bonus, item.get("bonus_money")));
            }
            // The inserted entry has no id or bonus_money, which stands for choosing no bonus.
            Map<String, Object> data = new HashMap<>();
            data.put("describe", getString(R.string.text_not_use_integral));
            bonusList.add(0, data);
            tvRedPicket.setText(R.string.text_not_use_integral);
        } else {
            // Hides the red packet group together with its divider.
            setViewVisible(new int[]{R.id.lin_red_picket_group, R.id.v_temp}, new int[]{View.GONE, View.GONE});
        }
    }

    /**
     * 选择使用的红包条目点击事件
     */
    private class OnServiceTypeClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            Map<String, Object> map;
            // Position 0 gets an empty map, so bonusId becomes null and redPicketMoney 0.
            if (position == 0) {
                map = new HashMap<>();
            } else {
                // The tag is the list parsed in dialog 5, offset by one for the leading no-bonus
                // item.
                map = ((List<Map<String, Object>>) tag).get(position - 1);
            }
            // Marks the latest change as not made through the switch, so if bonus and integral
            // clash setCurrentMoney keeps the bonus and turns the switch off.
            switchView.setSwitchByUser(false);
            tvRedPicket.setText(item.getText());
            bonusId = isEmpty(map.get("id")) ? null : map.get("id").toString();
            // An empty bonus_money counts as 0.
            redPicketMoney = isEmpty(map.get("bonus_money")) ? 0 : Double.valueOf(map.get("bonus_money").toString());
            setCurrentMoney();
        }
    }

    @Override
    public void onDataChange(Object item, Holder holder, int position) {
        // Binds popup rows from the "describe" key, shown on a single line.
        Map<String, Object> map = (Map<String, Object>) item;
        ((TextView) holder.getView(R.id.text1)).setSingleLine();
        holder.setText(R.id.text1, map.get("describe").toString());
    }

    /***
     * 设置支付金额
     */
    private void setMoney(Map<String, Object> map) {
        // If need_to_paid is empty, currentMoney stays 0 and the shown price is not updated here.
        if (!isEmpty(map.get("need_to_paid"))) {
            currentMoney = Double.valueOf(map.get("need_to_paid").toString());
            setCurrentMoney();
        }
    }

    /**
     * With cash on delivery nothing is deducted; otherwise bonus and integral are subtracted
     * unless one alone already covers the amount.
     */
    private void setCurrentMoney() {
        // 是否使用的货到付款
        boolean isDelivery = payType == 2;

        // Works on a copy; currentMoney itself never changes.
        double needPay = currentMoney;
        if (!isDelivery) {
            // The bonus alone covers the amount. Example: 50 to pay, bonus 60, switch turned on by
            // the user and integral 10: the bonus is dropped and 50 - 10 = 40 is shown.
            if (needPay - redPicketMoney <= 0) {
                if (switchView.isSwitchByUser() && switchView.isOn()) {
                    bonusId = null;
                    tvRedPicket.setText(R.string.text_not_use_integral);
                    redPicketMoney = 0;
                    needPay -= switchView.isOn() ? integralMoney : 0;
                } else {
                    // The bonus was the latest choice, so the switch is turned off; example: 50 -
                    // 60 = -10, which is shown as 0.01.
                    if (switchView.isOn())
                        switchView.setOn(false, true);
                    needPay -= redPicketMoney;
                }
            } else if (switchView.isOn() && needPay - integralMoney <= 0) {
                bonusId = null;
                tvRedPicket.setText(R.string.text_not_use_integral);
                redPicketMoney = 0;
                needPay -= switchView.isOn() ? integralMoney : 0;
            } else {
                // Both fit below the amount; example: 50 - (5 + 10) = 35.
                needPay -= (switchView.isOn() ? integralMoney : 0) + redPicketMoney;
            }
        }
        // Never shows less than 0.01, even when deductions reach or pass the amount.
        tvMoney.setText(NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay));
    }

    /**
     * 设置列表
     */
    private void setListAdapter(Map<String, Object> map) {
        // Without shop_list the list keeps no adapter.
        if (!isEmpty(map.get("shop_list"))) {
            List<Map<String, Object>> shopList = JsonFormat.formatArray(map.get("shop_list"), new String[]{"shop_id",
                    "shop_name", "shop_logo", "goods_list", "goods_amount", "delivery_price", "order_amount", "bonus_money"});
            // Each shop row sets up its own nested goods list in ConfirmOrderAdapter.convert.
            lv.setAdapter(new ConfirmOrderAdapter(getActivity(), shopList, R.layout.lay_confirm_order_item));
        }
    }

    private class ConfirmOrderAdapter extends CommonAdapter {

        public ConfirmOrderAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            // Loads the logo over HTTP with the 300 thumbnail size.
            holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img,
                    UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            ListView lv = (ListView) holder.getView(R.id.lv);
            // goods_list is parsed again each time the row is bound.
            List<Map<String, Object>> goodsDatum = JsonFormat.formatArray(map.get("goods_list"),
                    new String[]{"goods_id", "num", "title", "subtitle", "original_price",
                            "now_price", "home_img"});
            lv.setAdapter(new ConfirmOrderGoodsAdapter(getActivity(), goodsDatum, R.layout.lay_confirm_order_list_item));

            // Total count of goods for the shop; example: num 2 and 3 shows 5. Each num must be an
            // integer string.
            int num = 0;
            for (Map<String, Object> m : goodsDatum) {
                num += Integer.valueOf(m.get("num").toString());
            }

            // The deduction row is shown only when bonus_money is not empty.
            if (!UltimateUtils.isEmpty(map.get("bonus_money")) && !UltimateUtils.isEmpty(map.get("bonus_money"))) {
                holder.setVisibility(R.id.rl_integral_deduction, View.VISIBLE);
                holder.setText(R.id.tv_deduction, "- ¥ " + map.get("bonus_money"));
            } else {
                holder.setVisibility(R.id.rl_integral_deduction, View.GONE);
            }
            // The shipping row is hidden when delivery_price is empty or exactly the string
            // "0.00".
            if (!UltimateUtils.isEmpty(map.get("delivery_price")) && !map.get("delivery_price").equals("0.00")) {
                holder.setVisibility(R.id.rl_shipping_fee, View.VISIBLE);
                holder.setText(R.id.tv_shipping_fee, "¥" + map.get("delivery_price"));
            } else {
                holder.setVisibility(R.id.rl_shipping_fee, View.GONE);
            }

            // Shows order_amount as the shop's settlement amount.
            holder.setText(R.id.tv_money, getString(R.string.text_f_settlement, "¥ " + map.get("order_amount")));
            holder.setText(R.id.tv_num_of_goods, getString(R.string.text_f_total_of_goods, num));

        }
    }

    /**
     * 设置地址
     */
    private void setAddress(Map<String, Object> map) {

        // 没有地址并且没有添加地址接口
        if (isEmpty(map.get("address")) && isEmpty(map.get("add_address"))) {
            // With neither an address nor add_address, the cash-on-delivery row and the address
            // group are hidden, and confirmOrder then skips the address check.
            setViewVisible(R.id.lin_delivery, View.GONE);
            setViewVisible(R.id.lin_address_group, View.GONE);
        } else {
            // The address object is parsed for id, text, phone and consignee; empty values go
            // through UltimateUtils.getString before display.
            Map<String, Object> address = JsonFormat.formatJson(map.get("address"), new String[]{
                    "id", "address", "phone", "consigneename"});
            setText(new int[]{R.id.tv_phone_num}, new String[]{UltimateUtils.getString(address.get("phone"))});
            setText(new int[]{R.id.tv_address, R.id.tv_consignee,}, new String[]{
                    UltimateUtils.getString(address.get("address")), UltimateUtils.getString(address.get("consigneename"))
            }, new int[]{R.string.text_f_shipping_address, R.string.text_f_consignee});
            // Hides the default placeholder and shows the address block; addressId is what confirm
            // sends.
            tvDefAddress.setVisibility(View.GONE);
            linAddress.setVisibility(View.VISIBLE);
            addressId = UltimateUtils.getString(address.get("id"));
        }
    }

    /**
     * 用户选择的地址回传回来
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MyAddressFrag.REQUEST_CODE_ADDRESS must match the request code passed in onClick for the address picker.
        if (requestCode == MyAddressFrag.REQUEST_CODE_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns the address as a JSON string in the "data" extra.
            Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"id", "phone",
                    "consigneename", "address"});
            tvAddress.setText(getString(R.string.text_f_shipping_address, map.get("address")));
            // phone and id must be present in the returned JSON, since toString is called on them.
            tvPhone.setText(map.get("phone").toString());
            tvConsignee.setText(getString(R.string.text_f_consignee, map.get("consigneename")));

            tvDefAddress.setVisibility(View.GONE);
            linAddress.setVisibility(View.VISIBLE);
            // Replaces any earlier address id, so the next confirm uses the picked one.
            addressId = map.get("id").toString();
        }
    }


    @Override
    public void onSwitchStateChange(boolean isOn) {
        // Every toggle recomputes the shown amount; whether it came from the user is checked in
        // setCurrentMoney through isSwitchByUser.
        setCurrentMoney();
    }

    @Override
    public void onDestroy() {
        if (mListPopup != null)
            mListPopup.dismiss();
        super.onDestroy();
    }

    /**
     * 送达时间条目点击
     */
    private class OnDeliveryTimeItemClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // The dialog position is stored as the tag, and confirm uses it as an index into
            // deliveryListTime.
            setText(R.id.tv_delivery_time, data.getText());
            setViewTag(R.id.tv_delivery_time, position);
        }
    }
}
