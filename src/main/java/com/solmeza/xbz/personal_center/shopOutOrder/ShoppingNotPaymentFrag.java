/*
 * Shows the signed-in user's unpaid online orders in a recycler list and lets the user pay for or
 * delete each one. openUrl sends a GET built from getUrl and getOrderStatus, which subclasses
 * override to list orders in other states. onConnComplete then branches on the request's which
 * value: 1 starts Alipay or WeChat Pay, 2 removes a deleted row, and anything else fills the list.
 * convertItem binds each order and nests an ExpandableListView of shops and their goods through
 * GoodsListAdapter. Deletion goes through an IOSAlertDialog whose tag carries the order id and row
 * position from the click to onIOSClick.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonExpandAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.UltimateHolder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.OrderDetailFrag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线上消费未付款
 */
public class ShoppingNotPaymentFrag extends UltimateMaterialRecyclerFrag implements IOSAlertDialog
        .OnIOSAlertClickListener, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
    /**
     * The flexible bar is turned off, so initFlexibleBar has nothing to set up.
     */
    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_order_not_pay_item;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Registers this fragment as the item-click and pull-to-refresh listener; a refresh simply
        // reruns openUrl.
        setOnFlexibleClickListener();
        setOnItemClickListener(this);
        setOnRefreshListener(this);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void openUrl() {
        // Loads the list as a GET to BASE + "/user" + getUrl() with the session id and
        // getOrderStatus(). With this class's values the path ends in /Myorder/unPayOrder and
        // order_status is "0". The result is handled by onConnComplete's default branch.
        openUrl(Cons.URL.BASE + "/user" + getUrl(), Request.Method.GET, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), getOrderStatus()}), false);
    }

    /**
     * 获取的url
     */
    protected String getUrl() {
        return "/Myorder/unPayOrder";
    }

    /**
     * 订单状态
     */
    protected String getOrderStatus() {
        return "0";
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // which identifies the request: 1 is the payment request from the pay button in
        // convertItem, 2 is the delete request from onIOSClick, and the list load falls through to
        // default.
        switch (which) {
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(result, "data", "pay_type");
                // Only ALIPAY and WXPAY are handled; any other pay_type leaves the screen
                // unchanged.
                switch (map.get("pay_type").toString()) {
                    case "ALIPAY":
                        PayHelper.aliPay(getActivity(), map.get("data").toString(), true,
                                new PayHelper.OnPayListener() {
                                    @Override
                                    public void onPayFinish(boolean result) {
                                        // A successful Alipay payment reloads the list, so the
                                        // paid order drops out of this unpaid view.
                                        if (result) {
                                            openUrl();
                                        }
                                    }
                                });
                        break;
                    case "WXPAY":
                        PayHelper.tag = null;
                        // For WeChat Pay only the prepayId field of data is passed on, and no
                        // reload is started in this branch.
                        PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("data"), "prepayId"));
                        break;
                }
                break;
            case 2:
                // tag[0] is the row position string carried over from the dialog tag. For example,
                // "3" removes row 3 without reloading the list.
                itemRemove(Integer.valueOf(tag[0].toString()));
                break;
            default:
                onRefreshComplete();
                // The response is read as an array of orders, each keeping only the listed keys,
                // and the rows are inserted after the refresh indicator stops.
                insertAllData(JsonFormat.formatArray(result, "pay_no", "order_list_id", "use_integral", "bonus_money", "pay_type", "integral_money", "need_to_paid", "shop_info", "order_status", "order_sn"), true);
                break;
        }
    }

    @Override
    public void convertItem(Object mAdapterDatum, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.tv_type), 250, 100);
        Compatible.compatSize(holder.getView(R.id.tv_order_status), 250, 100);
        final Map<String, Object> map = (Map<String, Object>) mAdapterDatum;
        ExpandableListView lv = (ExpandableListView) holder.getView(R.id.lv);
        lv.setGroupIndicator(null);
        // One order can span several shops; shop_info becomes one group per shop.
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("shop_info"), "shop_id", "shop_name", "goods_info", "order_sn", "shop_logo");
        // goodsMap keys each group index to that shop's goods, the child data GoodsListAdapter
        // takes. numGoods counts goods entries, not goods_number quantities: two shops with 2 and
        // 1 entries give 3.
        Map<Integer, List> goodsMap = new HashMap<>();
        int numGoods = 0;
        for (int i = 0; i < list.size(); i++) {
            List<Map<String, Object>> goodsList = JsonFormat.formatArray(list.get(i).get("goods_info"), "goods_name", "goods_price", "goods_number");
            goodsMap.put(i, goodsList);
            numGoods += goodsList.size();
        }
        lv.setAdapter(new GoodsListAdapter(getActivity(), list, goodsMap, R.layout.lay_shopping_order_header, R.layout.lay_shopping_order_lv_item));
        // Every group is expanded so all goods show without the user tapping a shop.
        for (int i = 0; i < list.size(); i++) {
            lv.expandGroup(i);
        }
        holder.setVisibility(R.id.tv_detail, View.GONE);
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("pay_no")));
        String totalGoods = getString(R.string.text_f_total_of_goods, numGoods);
        // The count text is coloured in three spans: [0,1), [1, firIndex+1) and the rest. The
        // middle c_343434 span covers the count when the formatted string has one character before
        // it. For numGoods 12, firIndex is 2 and the spans are 0–1, 1–3 and 3 to the end.
        int firIndex = Integer.toString(numGoods).length();
        holder.setForegroundColorSpanText(R.id.tv_num_of_goods, totalGoods, new int[]{0, 1, firIndex + 1}, new int[]{1, firIndex + 1, totalGoods.length()}, new int[]{getResources().getColor(R.color.c_676767), getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_676767)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});
        holder.setText(R.id.tv_price, "¥ " + map.get("need_to_paid"));
        holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_999999));
        Object orderStatus = map.get("order_status");
        // Only unpaid orders not paid offline get a delete action. The dialog tag joins
        // order_list_id and the current row position with "/", for example "88/3", for onIOSClick
        // to split.
        if (orderStatus.equals("0") && !map.get("pay_type").equals("OUTLINEPAY")) {
            holder.setOnClickListener(R.id.tv_order_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1, new IOSAlertDialog(getActivity()).setTitle("确定删除订单?").setOnIOSAlertClickListener(ShoppingNotPaymentFrag.this), null, map.get("order_list_id").toString() + "/" + holder.getLayoutPosition());
                }
            });
            holder.setText(R.id.tv_order_status, "删除订单");
            holder.setVisibility(R.id.tv_order_status, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.tv_order_status, View.GONE);
        }
        // Holders are recycled, so any pay listener from an earlier row is cleared before the
        // status decides whether to set a new one.
        holder.setOnClickListener(R.id.tv_type, null);
        // Status 0 shows a waiting label for OUTLINEPAY and a pay button otherwise; 5 and 6 show
        // the accepted and refused labels. Other statuses set nothing on tv_type here, so its text
        // and colours stay as the holder last had them.
        if (orderStatus.equals("0")) {
            if (map.get("pay_type").equals("OUTLINEPAY")) {
                holder.setBackgroundDrawable(R.id.tv_type, null);
                holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_18b4ed));
                holder.setText(R.id.tv_type, getText(R.string.text_wait_for_order));
            } else {
                holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_primary_status_corner_4_selector);
                holder.setTextColor(R.id.tv_type, Color.WHITE);
                holder.setText(R.id.tv_type, getText(R.string.text_payment));
                holder.getView(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pay request is tagged 1, which matches the payment branch of
                        // onConnComplete.
                        openUrl(Cons.URL.BASE + "/user/Myorder/orderPay", new RequestParams(new String[]{"sess_id", "order_list_id"}, new String[]{getSessId(), map.get("order_list_id").toString()}), Integer.valueOf(1), new Object[0]);
                    }
                });
            }
        } else if (orderStatus.equals("5")) {
            holder.setBackgroundDrawable(R.id.tv_type, null);
            holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_18b4ed));
            holder.setText(R.id.tv_type, getText(R.string.text_have_order));
        } else if (orderStatus.equals("6")) {
            holder.setBackgroundDrawable(R.id.tv_type, null);
            holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_999999));
            holder.setText(R.id.tv_type, getText(R.string.text_refused_order));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result reloads the whole list.
        autoRefresh();
    }

    @Override
    public void onRecycleItemClickListener(Object mAdapterDatum, View v, int position, long itemId, int itemViewType) {
        // This unpaid list returns "0", so a tap only shows a hint to open a shop. Subclasses that
        // return other statuses open OrderDetailFrag for the row's order_sn.
        if (!getOrderStatus().equals("0")) {
            Map<String, Object> map = (Map<String, Object>) mAdapterDatum;
            OrderDetailFrag f = new OrderDetailFrag();
            replaceFragment(f.setArgument(new String[]{"sn", "s_type"}, new Object[]{map.get("order_sn"), "order_buy"}), true);
        } else {
            sendMessage(null, "请点击对应的店铺查看详情", null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public boolean isShowWindow(int what) {
        // Requests with which 2, the delete call, report true here; every other value defers to
        // the superclass.
        return what == 2 || super.isShowWindow(what);
    }

    @Override
    public void onIOSClick(View v, Object Tag, int Type) {
        // Only the positive button acts. The tag is split back into order_list_id and row
        // position; the id goes into the delete request, and the position travels as its tag to
        // case 2.
        if (v.getId() == R.id.tv_positive) {
            String[] split = Tag.toString().split("/");
            openUrl(Cons.URL.BASE + "/user/myorder/delete", new RequestParams(new String[]{"sess_id", "order_list_id"}, new String[]{getSessId(), split[0]}), Integer.valueOf(2), split[1]);
        }
    }

    /**
     * The showBy string from convertItem's showDialog call is stored on the dialog, which is how
     * onIOSClick receives it as Tag.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object showBy) {
        ((IOSAlertDialog) dialog).setTag(showBy);
    }

    /**
     * Adapts one order's shops as groups and each shop's goods as children, using the group-index
     * map built in convertItem.
     */
    private class GoodsListAdapter extends CommonExpandAdapter {
        public GoodsListAdapter(Context context, List mGroupData, Map mChildData, int resGroupID, int resChildID) {
            super(context, mGroupData, mChildData, resGroupID, resChildID);
        }

        @Override
        public void convertGroup(Object mAdapterDatum, UltimateHolder holder, int position, boolean isExpanded) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 50);
            final Map<String, Object> map = (Map<String, Object>) mAdapterDatum;
            holder.setText(R.id.text1, map.get("shop_name"));
            holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            // Tapping a shop header opens the detail page for that shop's own order_sn, while a
            // tap on the unpaid row itself only shows a hint.
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailFrag f = new OrderDetailFrag();
                    replaceFragment(f.setArgument(new String[]{"sn", "s_type"}, new Object[]{map.get("order_sn"), "order_buy"}), true);
                }
            });
        }

        @Override
        public void convertChild(Object mAdapterDatum, UltimateHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
            // Padding is set on every bind: 13 left and right, 12 top and bottom.
            holder.setPadding(holder.getContentView(), 13, 12, 13, 12);
            Map<String, Object> map = (Map<String, Object>) mAdapterDatum;
            holder.setText(R.id.tv_goods_name, map.get("goods_name"));
            holder.setText(R.id.tv_num, "x" + map.get("goods_number"));
            holder.setText(R.id.tv_unit_price, "¥ " + map.get("goods_price"));
        }
    }
}
