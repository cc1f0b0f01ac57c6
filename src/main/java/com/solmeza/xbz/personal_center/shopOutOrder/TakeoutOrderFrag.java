/*
 * Lists the user's takeout orders in a pull-to-refresh, load-more recycler and routes taps to the
 * shop, the order details, the review, reorder and delete actions. openUrl and onRefresh fetch the
 * first page without a page parameter, while loadMore asks for the page held in mPage.
 * onConnComplete tells responses apart by flag: 1 is a reorder, 2 is a delete, and any other flag
 * is a page of orders. A delete carries "order_list_id/position" as a tag through showDialog and
 * onPrepareDialog into the alert, and onIOSClick splits it to send the request and later remove
 * that row. Returning from another screen triggers autoRefresh.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialSwipeFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.List;
import java.util.Map;

public class TakeoutOrderFrag extends UltimateMaterialSwipeFrag
        implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener, IOSAlertDialog.OnIOSAlertClickListener {

    /**
     * The next page to request; after each non-empty list response it is set to the server's page
     * plus one, for example page "1" makes it "2", and loadMore sends it as is.
     */
    private String mPage;

    @Override
    protected void convertItem(Object data, final UltimateRecycleHolder holder, int position) {
        // Sizes the two buttons and the logo through Compatible.compatSize with the given width
        // and height pairs before any data is bound.
        Compatible.compatSize(holder.getView(R.id.tv_again), 236, 90);
        Compatible.compatSize(holder.getView(R.id.tv_reviews), 236, 90);
        Compatible.compatSize(holder.getView(R.id.iv_img), 300, 240);

        final Map<String, Object> map = (Map<String, Object>) data;


        // Holders are recycled, so the action row is hidden and swiping is disabled on every bind;
        // only the statuses below that need them turn them back on.
        holder.setVisibility(R.id.lin_temp, View.GONE);
        holder.setText(R.id.tv_shop_name, map.get("shop_name"));
        holder.setText(R.id.tv_money, String.format("¥ %s", map.get("need_to_paid")));
        // add_time is parsed as a long and multiplied by 1000 before formatRelativeDate receives
        // it; a missing add_time throws here.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(
                Long.valueOf(map.get("add_time").toString()) * 1000
        ));

        // With more than one item, for example goods_name "Tea" and goods_count "3", the summary
        // reads "Tea等3件商品"; a count of 0 or 1 shows the name alone.
        if (Integer.valueOf(map.get("goods_count").toString()) > 1) {
            holder.setText(R.id.tv_info, String.format("%s等%s件商品", map.get("goods_name"), map.get("goods_count")));
        } else {
            holder.setText(R.id.tv_info, String.format("%s", map.get("goods_name")));
        }

        holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);

        ((SwipeLayout) holder.getView(R.id.recyclerview_swipe)).setSwipeEnabled(false);
        // Only status "0" enables swiping, which exposes the delete button. Statuses "2" and "5"
        // show the action row with the reorder button, and the review button appears only for "2"
        // when is_comment is "0".
        switch (map.get("order_status").toString()) {
            case "0":
                // Status "0" is labelled by pay type: OUTLINEPAY orders get the cash-on-delivery
                // label, and all others get the awaiting-payment label.
                if (map.get("pay_type").equals("OUTLINEPAY")) {
                    holder.setText(R.id.tv_status, "货到付款");
                } else {
                    holder.setText(R.id.tv_status, "待付款");
                }
                ((SwipeLayout) holder.getView(R.id.recyclerview_swipe)).setSwipeEnabled(true);
                break;
            case "1":
                holder.setText(R.id.tv_status, "已付款");
                break;
            case "2":
                holder.setText(R.id.tv_status, "订单完成");
                holder.setVisibility(R.id.lin_temp, View.VISIBLE);
                holder.setVisibility(R.id.tv_again, View.VISIBLE);
                if (map.get("is_comment").equals("0")) {
                    holder.setVisibility(R.id.tv_reviews, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_reviews, View.GONE);
                }
                break;
            case "3":
                holder.setText(R.id.tv_status, "已退款");
                break;
            case "4":
                holder.setText(R.id.tv_status, "退款中");
                break;
            case "5":
                holder.setText(R.id.tv_status, "配送中");
                holder.setVisibility(R.id.lin_temp, View.VISIBLE);
                holder.setVisibility(R.id.tv_again, View.VISIBLE);
                holder.setVisibility(R.id.tv_reviews, View.GONE);
                break;
            case "6":
                holder.setText(R.id.tv_status, "拒绝接单");
                break;
        }

        holder.setOnClickListener(R.id.tv_again,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reorder request uses flag 1, so its response lands in the first case
                        // of onConnComplete, which opens the shop with the returned goods list.
                        openUrl(Cons.URL.BASE + "/user/takeout/Another", new RequestParams(
                                new String[]{
                                        "sess_id",
                                        "order_id"}, new String[]{
                                getSessId(),
                                map.get("order_id").toString()
                        }), 1);
                    }
                }
        );

        holder.setOnClickListener(R.id.tv_reviews,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the review screen with request code 0; onActivityResult refreshes
                        // the list on return, whatever the code or result.
                        startFragmentForResult(
                                new ReviewGoodsFrag1().setArgument(
                                        new String[]{
                                                "s_order_id"
                                        },
                                        new Object[]{
                                                map.get("order_id")
                                        }
                                ), 0
                        );
                    }
                }
        );

        holder.setOnClickListener(R.id.rl_temp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the shop area opens the shop by shop_id alone, with no goods
                        // list, unlike the reorder path.
                        replaceFragment(
                                new TakeoutShopFrag().setArgument(
                                        new String[]{
                                                "s_shop_id"
                                        },
                                        new Object[]{
                                                map.get("shop_id")
                                        }
                                ), true
                        );
                    }
                }
        );

        holder.setOnClickListener(R.id.tv_delete,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is built at tap time from order_list_id and getLayoutPosition(),
                        // for example "88/3", so the position is the one the row holds when the
                        // user taps delete.
                        showDialog(
                                1, new IOSAlertDialog(getActivity())
                                        .setTitle("确定删除订单?")
                                        .setOnIOSAlertClickListener(TakeoutOrderFrag.this),
                                null,
                                map.get("order_list_id").toString() + "/" + holder.getLayoutPosition()
                        );
                    }
                }
        );

        holder.setOnClickListener(R.id.lin_content,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the order host with the order's sn, the fixed type "order_buy" and
                        // the order id under "s_order_id".
                        replaceFragment(
                                new TakeoutOrderInfoFrag().setArgument(
                                        new String[]{
                                                "s_sn",
                                                "s_type",
                                                "s_order_id"
                                        },
                                        new Object[]{
                                                map.get("order_sn"),
                                                "order_buy",
                                                map.get("order_id")
                                        }
                                )

                                , true
                        );
                    }
                }
        );
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_delivery_order);
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnLoadMoreListener(this);
        setOnRefreshListener(this);

        // Removing the current decoration first keeps the base class's divider from stacking with
        // the one added next.
        removeCurrentItemDecoration();
        addItemDecoration(new CustomItemDecoration(getActivity(),
                1, 13.0f, getResources().getColor(R.color.c_f5f5f5)));
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }


    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/takeout/index", new RequestParams(
                new String[]{
                        "sess_id"
                },
                new String[]{
                        getSessId()
                }
        ), false);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag) {
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
                        "shop_id",
                        "show_type",
                        "goods_list"
                });
                // Both shop_id and the returned goods_list go to the shop screen, unlike the plain
                // shop tap in convertItem.
                replaceFragment(new TakeoutShopFrag().setArgument(
                        new String[]{
                                "s_shop_id",
                                "s_goods_list"
                        },
                        new Object[]{
                                map.get("shop_id"),
                                map.get("goods_list")
                        }
                ), true);
                break;
            case 2:
                // tag[0] is the position part of the dialog tag, passed along by onIOSClick, so
                // the row at that position is removed once the server answers.
                itemRemove(Integer.valueOf(tag[0].toString()));
                break;
            default:
                map = JsonFormat.formatJson(result, new String[]{
                        "total",
                        "page",
                        "order_info"
                });

                List<Map<String, Object>> order = JsonFormat.formatArray(map.get("order_info"), new String[]{
                        "order_list_id",
                        "shop_id",
                        "order_id",
                        "order_sn",
                        "order_status",
                        "need_to_paid",
                        "order_type",
                        "shipping_fee",
                        "send_price",
                        "order_amount",
                        "refund_reply",
                        "pay_type",
                        "remark",
                        "shop_logo",
                        "shop_name",
                        "add_time",
                        "goods_count",
                        "goods_name",
                        "is_comment"
                });
                // An empty order list goes to onConnError with the same arguments, and neither
                // mPage nor the current rows change.
                if (UltimateUtils.isListEmpty(order)) {
                    onConnError(result, flag, tag);
                } else {

                    // The next page is derived from the page the server reports, not from a local
                    // counter.
                    mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);

                    // Rows are cleared only on a refresh and only after new data has arrived, so
                    // load-more responses append and an empty refresh keeps the old list.
                    if (isRefresh()) {
                        onRefreshComplete();
                        clearData();
                    }

                    insertAllData(order);
                }
                break;
        }
    }

    @Override
    public boolean isShowWindow(int flag) {
        // Reorder and delete requests return true here; list requests defer to the base class.
        if (flag == 1) return true;
        if (flag == 2) return true;
        return super.isShowWindow(flag);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_takeout_order_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Same endpoint as openUrl, with mPage added as "page"; before any successful list
        // response mPage has not been set.
        openUrl(Cons.URL.BASE + "/user/takeout/index", new RequestParams(
                new String[]{
                        "sess_id",
                        "page"
                }, new String[]{
                getSessId(),
                mPage
        }), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, from the review screen or elsewhere, reloads the list.
        autoRefresh();
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button sends the delete; any other click in the alert leaves the order
        // in place.
        if (v.getId() == R.id.tv_positive) {
            // The tag is "order_list_id/position": index 0 goes into the delete request, and index
            // 1 rides along as the request tag that onConnComplete reads back as tag[0] for flag
            // 2.
            String[] stringArr = tag.toString().split("/");
            openUrl(
                    Cons.URL.BASE + "/user/myorder/delete",
                    new RequestParams(
                            new String[]{
                                    "sess_id", "order_list_id"
                            },
                            new String[]{
                                    getSessId(), stringArr[0]
                            }
                    ),
                    2, stringArr[1]
            );
        }
    }

    /**
     * Attaches the object given to showDialog, the "order_list_id/position" string, to the dialog
     * before it is shown; onIOSClick then splits the tag it receives.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
        ((IOSAlertDialog) dialog).setTag(o);
    }
}
