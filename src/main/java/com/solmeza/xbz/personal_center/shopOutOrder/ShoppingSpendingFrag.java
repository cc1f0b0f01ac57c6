/*
 * Shows paid online orders, one row per shop order, with paging and refund requests. It reuses the
 * parent's request flow but reads a paged response (total, page, order_info). It stores the next
 * page in mPage and requests that page when the list scrolls to its end. Each row binds a plain
 * ListView of goods through its own GoodsListAdapter, then calls processOrder, the hook subclasses
 * override to draw status-specific buttons. The refund button starts ApplyRefundFrag for a result.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 线上消费已付款
 */
public class ShoppingSpendingFrag extends ShoppingNotPaymentFrag implements UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Next page to request, as a string. Each list response sets it (page "2" gives "3"), and it
     * is null until the first response arrives.
     */
    private String mPage;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Adds load-more on top of the parent's item-click and refresh listeners.
        setOnLoadMoreListener(this);
    }

    /**
     * 订单状态
     */
    protected String getOrderStatus() {
        return "1";
    }

    @Override
    public void openUrl() {
        // Same GET as the parent's openUrl, but with this class's getUrl and getOrderStatus:
        // /Myorder/index with order_status "1".
        openUrl(Cons.URL.BASE + "/user" + getUrl(), Request.Method.GET, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), getOrderStatus()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                // A which-1 result starts another GET to the list path with checked set to "4" in
                // place of order_status.
                openUrl(Cons.URL.BASE + "/user" + getUrl(), Request.Method.GET, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "4"}));
                break;
            default:
                // Both the first load and each load-more page arrive here; the response's page
                // plus one becomes mPage.
                Map<String, Object> map = JsonFormat.formatJson(result, "total", "page", "order_info");
                mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
                // On a refresh the old rows are cleared first; a load-more page is appended to the
                // rows already shown.
                if (isRefresh()) {
                    onRefreshComplete();
                    clearData();
                }
                insertAllData(JsonFormat.formatArray(map.get("order_info"), "refund_reply", "order_id", "order_sn", "order_status", "need_to_paid", "goods_list", "order_amount", "shop_logo", "shop_name", "is_comment"));
                break;
        }
    }

    /**
     * 获取的url
     */
    protected String getUrl() {
        return "/Myorder/index";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ApplyRefundFrag returns the row position, so that row is removed without a reload.
        if (requestCode == ApplyRefundFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            itemRemove(data.getIntExtra("position", 0));
        } else {
            // Any other result falls back to the parent, which reloads the whole list.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_order_item;
    }

    @Override
    public void convertItem(Object mAdapterDatum, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.tv_type), 250, 100);
        Compatible.compatSize(holder.getView(R.id.tv_order_status), 250, 100);
        Compatible.compatSize(holder.getView(R.id.iv_img), 50);
        final Map<String, Object> map = (Map<String, Object>) mAdapterDatum;
        // Rows here show order_sn, whereas the unpaid list shows pay_no.
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("order_sn")));
        holder.setText(R.id.text1, map.get("shop_name"));
        holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        List<Map<String, Object>> goodsList = JsonFormat.formatArray(map.get("goods_list"), "goods_name", "goods_number", "goods_price");
        // goodsNum counts entries in goods_list, and the colour spans follow the parent's layout.
        // For 3 goods, firIndex is 1 and the spans are 0–1, 1–2 and 2 to the end.
        int goodsNum = goodsList.size();
        String totalGoods = getString(R.string.text_f_total_of_goods, goodsNum);
        int firIndex = Integer.toString(goodsNum).length();
        holder.setForegroundColorSpanText(R.id.tv_num_of_goods, totalGoods, new int[]{0, 1, firIndex + 1}, new int[]{1, firIndex + 1, totalGoods.length()}, new int[]{getResources().getColor(R.color.c_676767), getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_676767)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});
        holder.setText(R.id.tv_price, "¥ " + map.get("need_to_paid"));
        // Clears the previous row's listener; processOrder sets one again only for paid orders.
        holder.setOnClickListener(R.id.tv_order_status, null);
        ListView lv = (ListView) holder.getView(R.id.lv);
        // A recycled row keeps its ListView adapter, so only the data is swapped instead of
        // building a new adapter on each bind.
        if (lv.getAdapter() == null) {
            lv.setAdapter(new GoodsListAdapter(getActivity(), goodsList, R.layout.lay_shopping_order_lv_item));
        } else {
            ((CommonAdapter) lv.getAdapter()).resetData(goodsList);
        }
        // Cleared on every bind so a refund reply from a recycled row does not linger;
        // processOrder writes it again when one is present.
        holder.setText(R.id.tv_order_info, "");
        processOrder(holder, map);
    }

    protected void processOrder(UltimateRecycleHolder holder, Map<String, Object> map) {
        // tv_type is hidden and tv_order_status carries the action: a refund button for status 1,
        // or the accepted and refused labels for 5 and 6. Other statuses leave tv_order_status as
        // the recycled row had it, and subclasses override this method to handle their own
        // statuses.
        holder.setVisibility(R.id.tv_type, View.GONE);
        final Object orderStatus = map.get("order_status");
        if (orderStatus.equals("1")) { // 已付款
            holder.setBackgroundResource(R.id.tv_order_status, R.drawable.bg_stroke_18b4ed_1_corner_4_solid_white);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_18b4ed));
            // With no refund_reply the button reads apply-for-refund. If the refund was rejected,
            // the reply shows in tv_order_info, and the button still reads apply-for-refund.
            holder.setText(R.id.tv_order_status, getString(R.string.text_apply_for_refund));
            if (!UltimateUtils.isEmpty(map.get("refund_reply"))) {
                holder.setText(R.id.tv_order_info, String.format("%s: %s", getString(R.string.text_refund_dismissed), map.get("refund_reply")));
            }
            holder.getView(R.id.tv_order_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time from getLayoutPosition, so it stays right
                    // after rows above are removed. ApplyRefundFrag.REQUEST_CODE matches the check in
                    // onActivityResult.
                    startFragmentForResult(new ApplyRefundFrag().setArgument(new String[]{"s_id", "i_position"}, new Object[]{map.get("order_id"), holder.getLayoutPosition()}), ApplyRefundFrag.REQUEST_CODE);
                }
            });
        } else if (orderStatus.equals("5")) { // 已接单
            holder.setBackgroundDrawable(R.id.tv_order_status, null);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_18b4ed));
            holder.setText(R.id.tv_order_status, getText(R.string.text_have_order));
        } else if (orderStatus.equals("6")) { // 已拒单
            holder.setBackgroundDrawable(R.id.tv_order_status, null);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_999999));
            holder.setText(R.id.tv_order_status, getText(R.string.text_refused_order));
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Shows the loading footer, then requests the page stored in mPage with the same session
        // and status. The response is appended through onConnComplete's default branch.
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/user" + getUrl(), Request.Method.GET, new RequestParams(new String[]{"sess_id", "order_status", "page"}, new String[]{getSessId(), getOrderStatus(), mPage}), false);
    }

    /**
     * Binds each goods entry of one order as its name, its quantity with an "x" prefix and its
     * unit price.
     */
    private class GoodsListAdapter extends CommonAdapter {
        public GoodsListAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object mAdapterDatum, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) mAdapterDatum;
            holder.setText(R.id.tv_goods_name, map.get("goods_name"));
            holder.setText(R.id.tv_num, "x" + map.get("goods_number"));
            holder.setText(R.id.tv_unit_price, "¥ " + map.get("goods_price"));
        }
    }
}
