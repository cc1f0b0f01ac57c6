/*
 * Shows the full details of one takeout order inside a parent TakeoutOrderInfoFrag. openUrl asks
 * the order-detail endpoint for the order whose id arrives in the "s_order_id" argument, along
 * with the session id. onConnComplete then merges the response's order_info and address_info
 * objects, plus the raw goods_list, into one flat map. That map fills every label, the optional
 * note, receipt, fee and shop-activity rows and the goods list adapter, and feeds a locally summed
 * discount total before it is handed to the parent's updateStatus. The tv_control button only
 * forwards to the parent's control(), so both the response callback and the click need
 * getParentFragment() to be a TakeoutOrderInfoFrag, or the cast throws.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeoutOrderDetailsFrag extends UltimateNetFrag implements View.OnClickListener {


    @Override
    public int setContentView() {
        return R.layout.lay_takeout_order_details;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Only tv_control gets this fragment as its click listener, so onClick has no need to
        // check which view was tapped.
        setOnClick(this,R.id.tv_control);

    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void openUrl() {
        // The fragment must be created with an arguments Bundle holding "s_order_id"; without a
        // Bundle, getArguments() returns null and this call throws.
        openUrl(Cons.URL.BASE + "/user/takeout/detail", new RequestParams(
                new String[]{
                        "sess_id",
                        "order_id"
                }, new String[]{
                getSessId(),
                getArguments().getString("s_order_id"),
        }));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Splits the top level of the response into its three sections; goods_list stays unparsed
        // until the adapter is built further down.
        Map<String, Object> orderInfo = JsonFormat.formatJson(result, new String[]{
                "order_info",
                "goods_list",
                "address_info"
        });

        // The flat map lets the rest of this method and the parent look up order and address
        // fields by a single key; address_info is merged second, so any key it shares with
        // order_info overwrites the order value.
        Map<String, Object> params = new HashMap<>();
        params.putAll(JsonFormat.formatJson(orderInfo.get("order_info"), new String[]{
                "order_id",
                "order_sn",
                "order_status",
                "need_to_paid",
                "order_type",
                "shipping_fee",
                "send_price",
                "order_amount",
                "pay_type",
                "remark",
                "pay_type",
                "discount",
                "address_id",
                "add_time",
                "confirm_time",
                "delivery_time",
                "total_integral",
                "bonus_money",
                "invoice_info",
                "shop_name",
                "mobile",
                "is_comment",
                "order_list_id",
                "use_integral"
        }));
        params.putAll(JsonFormat.formatJson(orderInfo.get("address_info"), new String[]{
                "phone",
                "address",
                "consigneename"
        }));
        params.put("goods_list", orderInfo.get("goods_list"));

        /** 店铺信息 **/
        setText(R.id.tv_shop_name, params.get("shop_name"));

        /** 支付方式 **/
        setText(R.id.tv_payment_method, params.get("pay_type"));

        /** 地址 **/
        setText(R.id.tv_consignee, params.get("consigneename"));
        setText(R.id.tv_address, params.get("address"));
        setText(R.id.tv_phone_num, params.get("phone"));

        /** 订单信息 **/
        setText(R.id.tv_order_no, params.get("order_sn"));
        // add_time is parsed as a long and passed to formatUnixDate with the pattern yyyy-MM-dd
        // HH:mm; an empty value shows a blank instead of being parsed, which would throw
        // NumberFormatException.
        setText(R.id.tv_order_date, isEmpty(params.get("add_time")) ? "" : DateFormat.formatUnixDate(
                Long.valueOf(params.get("add_time").toString()), "yyyy-MM-dd HH:mm"));
        // delivery_time follows the same rule as add_time, so an order without a delivery time
        // shows an empty label.
        setText(R.id.tv_delivery_time, isEmpty(params.get("delivery_time")) ? "" : DateFormat.formatUnixDate(
                Long.valueOf((String) params.get("delivery_time")) , "yyyy-MM-dd HH:mm"));

        // The note row is set explicitly to visible or gone on every response, so it never keeps a
        // state left over from an earlier load.
        if (isEmpty(params.get("remark"))) {
            setViewVisible(R.id.lin_note, View.GONE);
        } else {
            setViewVisible(R.id.lin_note, View.VISIBLE);
            setText(R.id.tv_note, params.get("remark"));
        }

        // The receipt row follows the same rule as the note, driven by invoice_info.
        if (isEmpty(params.get("invoice_info"))) {
            setViewVisible(R.id.lin_receipt, View.GONE);
        } else {
            setViewVisible(R.id.lin_receipt, View.VISIBLE);
            setText(R.id.tv_receipt, params.get("invoice_info"));
        }

        /** 商品 **/
        ((ListView) findViewById(R.id.lv)).setAdapter(new ConfirmOrderGoodsAdapter(getActivity(),
                JsonFormat.formatArray(params.get("goods_list"), new String[]{
                        "shop_id",
                        "goods_number",
                        "goods_name",
                        "goods_price",
                        "attribute_name"
                }),
                R.layout.lay_confirm_order_goods_item
        ));

        // Each of the three amounts below counts as absent when it is empty or parses to zero, so
        // "0" and "0.00" hide their rows just as a missing field does; a non-numeric value throws
        // NumberFormatException while it is parsed.
        Object shippingFee = params.get("shipping_fee");
        Object bonusMoney = params.get("bonus_money");
        Object integral = params.get("use_integral");

        /** 优惠 **/
        boolean isShippingFeeAbsent = (isEmpty(shippingFee) || Double.valueOf(shippingFee.toString()) == 0);
        boolean isBonusMoneyAbsent = (isEmpty(bonusMoney) || Double.valueOf(bonusMoney.toString()) == 0);
        boolean isIntegralAbsent = (isEmpty(integral) || Double.valueOf(integral.toString()) == 0);

        // The whole extra-fees block is hidden only when all three amounts are absent; otherwise
        // each row inside it is toggled on its own.
        if (isShippingFeeAbsent && isBonusMoneyAbsent && isIntegralAbsent) {
            setViewVisible(R.id.lin_extra, View.GONE);
        } else {
            setViewVisible(R.id.lin_extra, View.VISIBLE);

            if (isShippingFeeAbsent) {
                setViewVisible(R.id.rl_shipping_fee, View.GONE);
            } else {
                setViewVisible(R.id.rl_shipping_fee, View.VISIBLE);

                // The fee is shown exactly as the server sent it, for example "3.00" becomes
                // "¥3.00", with no reformatting.
                setText(R.id.tv_shipping_fee, String.format("¥%s", shippingFee));
            }

            if (isBonusMoneyAbsent) {
                setViewVisible(R.id.rl_red_envelope, View.GONE);
            } else {
                setViewVisible(R.id.rl_red_envelope, View.VISIBLE);

                setText(R.id.tv_red_envelope, String.format("-¥%s", bonusMoney));
            }

            if (isIntegralAbsent) {
                setViewVisible(R.id.rl_integral, View.GONE);
            } else {
                setViewVisible(R.id.rl_integral, View.VISIBLE);

                // use_integral is divided by 100 before display; for example, 250 gives 2.5, which
                // goes through formatDouble and is shown after "-¥".
                setText(R.id.tv_integral, String.format("-¥%s",
                        NumberFormat.formatDouble(Double.valueOf(integral.toString()) / 100)
                ));
            }
        }

        // Each of the three activity objects counts as present whenever UltimateUtils.isEmpty
        // reports it non-empty; unlike the fees above, there is no zero check.
        Map<String, Object> discount = JsonFormat.formatJson(params.get("discount"), new String[]{
                "full_free",
                "full_cut",
                "full_give"
        });


        boolean isFullCutAbsent = UltimateUtils.isEmpty(discount.get("full_cut"));
        boolean isFullGiveAbsent = UltimateUtils.isEmpty(discount.get("full_give"));
        boolean isFullFreeAbsent = UltimateUtils.isEmpty(discount.get("full_free"));

        // totalDiscount adds up the full-cut amount, the shipping fee when full_free is present,
        // the points value and the bonus money; the full-give activity adds nothing to it.
        double totalDiscount = 0;
        if (isFullCutAbsent && isFullGiveAbsent && isFullFreeAbsent) {
            setViewVisible(R.id.lin_shop_activities, View.GONE);
        } else {
            setViewVisible(R.id.lin_shop_activities, View.VISIBLE);
            if (isFullCutAbsent) {
                setViewVisible(R.id.rl_reduction, View.GONE);
            } else {
                Map<String, Object> fullCut = JsonFormat.formatJson(discount.get("full_cut"), new String[]{
                        "full",
                        "cut"
                });

                setViewVisible(R.id.rl_reduction, View.VISIBLE);
                String FormatText = "" + getString(R.string.text_ic_full_reduction_1) + " 满减优惠";
                // The span ranges split the text at index 1: index 0 to 1 gets the accent colour
                // and size 55, and index 1 to the end gets the grey colour and size 48. Both span
                // sets must keep the same ranges. The send and free rows repeat this layout with
                // their own accent colours.
                UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), FormatText,
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0, 1},
                                new int[]{1, FormatText.length()},
                                new int[]{getResources().getColor(R.color.c_ff635b), getResources().getColor(R.color.c_999999)},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0, 1},
                                new int[]{1, FormatText.length()},
                                new int[]{55, 48},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));

                totalDiscount += Double.valueOf(fullCut.get("cut").toString());
                // The cut is parsed to a double before concatenation, so "5" is shown as "- ¥5.0".
                setText(R.id.tv_reduction_money, "- ¥" + Double.valueOf(fullCut.get("cut").toString()));
            }

            if (isFullGiveAbsent) {
                setViewVisible(R.id.rl_send, View.GONE);
            } else {
                setViewVisible(R.id.rl_send, View.VISIBLE);
                Map<String, Object> fullGive = JsonFormat.formatJson(discount.get("full_give"), new String[]{
                        "full",
                        "give",
                        "goods_name"
                });

                String FormatText = "" + getString(R.string.text_ic_full_send_1) + " 满送活动";
                UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_send), FormatText,
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0, 1},
                                new int[]{1, FormatText.length()},
                                new int[]{getResources().getColor(R.color.c_18b4ed), getResources().getColor(R.color.c_999999)},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0, 1},
                                new int[]{1, FormatText.length()},
                                new int[]{55, 48},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
                // The row text is the fixed prefix followed by the gift's goods_name from
                // full_give.
                setText(R.id.tv_send_content, "赠送" + fullGive.get("goods_name"));
            }
            if (isFullFreeAbsent) {
                setViewVisible(R.id.rl_free, View.GONE);
            } else {
                setViewVisible(R.id.rl_free, View.VISIBLE);

                String FormatText = "" + getString(R.string.text_ic_full_free_1) + " 满免配送费";
                UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_free), FormatText,
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0, 1},
                                new int[]{1, FormatText.length()},
                                new int[]{getResources().getColor(R.color.c_2aae84), getResources().getColor(R.color.c_999999)},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                        new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0, 1},
                                new int[]{1, FormatText.length()},
                                new int[]{55, 48},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));

                // The free-delivery row shows the order's shipping_fee as the waived amount, and
                // that same amount is added to the discount total.
                setText(R.id.tv_free_money, "- ¥" + shippingFee);
                totalDiscount += Double.valueOf(shippingFee.toString());
            }
        }

        /** 合计 **/
        if (!isIntegralAbsent) {
            totalDiscount += (Double.valueOf(integral.toString()) / 100);
        }
        // bonus_money is added whenever it is non-empty; "0" simply adds zero.
        if (!isEmpty(params.get("bonus_money"))) {
            totalDiscount += Double.valueOf((String) params.get("bonus_money"));
        }

        // The total is order_amount as received and is independent of the local discount sum. For
        // example, a cut of 5, full_free with shipping_fee 3, use_integral 200 and bonus_money 4
        // give a discount of 5 + 3 + 2 + 4 = 14.
        Double totalCount = Double.valueOf((String) params.get("order_amount"));

        /** 总计、优惠、实付 **/
        setText(R.id.tv_order_total, String.format("总计¥%s", NumberFormat.formatDouble(totalCount)));
        setText(R.id.tv_order_coupons, String.format("优惠¥%s", NumberFormat.formatDouble(totalDiscount)));

        // The paid amount is the server's need_to_paid string as is, not order_amount minus
        // totalDiscount.
        String FormatText = "" + String.format("实付  ¥%s", params.get("need_to_paid"));
        // Characters 0 to 2, the label, get the dark colour; everything from index 2 on, including
        // the two spaces, the currency sign and the amount, gets the accent colour.
        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_order_actually_paid), FormatText,
                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                        new int[]{0, 2},
                        new int[]{2, FormatText.length()},
                        new int[]{getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_ff635b)},
                        new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));

        /** 更新外部界面 **/
        TakeoutOrderInfoFrag frag = (TakeoutOrderInfoFrag)getParentFragment();
        // The parent receives the same merged map, so fields such as order_status and is_comment
        // reach it only through this call.
        frag.updateStatus(params);
    }

    /**
     * The parent decides what the control button does; this fragment only forwards the tap.
     */
    @Override
    public void onClick(View v) {
        ((TakeoutOrderInfoFrag)getParentFragment()).control();
    }

    /**
     * 订单商品列表
     */
    private class ConfirmOrderGoodsAdapter extends CommonAdapter {

        /**
         * mDatum is the list of maps produced by formatArray, one map per goods row.
         */
        public ConfirmOrderGoodsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(final Object o, Holder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) o;
            holder.setText(R.id.tv_goods_name, map.get("goods_name"));

            // For example, goods_price "12.5" and goods_number "2" give tv_num "¥12.5*2" and a
            // tv_price of formatDouble(25.0).
            int num = Integer.valueOf((String) map.get("goods_number"));
            Double nowPrice = Double.valueOf(map.get("goods_price").toString());
            holder.setText(R.id.tv_num, "¥" + nowPrice + "*" + num);
            holder.setText(R.id.tv_price, "¥" + NumberFormat.formatDouble(nowPrice * num));

            // Rows are reused, so the specification view is set to visible or gone on every bind
            // rather than keeping the previous item's state.
            if(UltimateUtils.isEmpty(map.get("attribute_name"))){
                holder.setVisibility(R.id.tv_specifications, View.GONE);
            } else {
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
                holder.setText(R.id.tv_specifications, map.get("attribute_name"));
            }
        }
    }
}
