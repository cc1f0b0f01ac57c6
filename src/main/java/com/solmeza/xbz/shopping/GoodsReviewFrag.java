/*
 * Shows the reviews for one product of one shop, reusing the list and refresh handling inherited
 * from CommunityNotifyFrag. openUrl posts the session id with the shop and goods ids taken from
 * the fragment arguments. onConnComplete parses the review rows and the page info, passes the rows
 * to the adapter and adds the total count to the title. convertItem fills each review row,
 * including a nested grid of review images. Tapping an image opens DisplayImageActivity with that
 * review's whole image list and the tapped position.
 */
package com.solmeza.xbz.shopping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.service.CommunityNotifyFrag;

import java.util.List;
import java.util.Map;

/**
 * 描述: 商品评论
 */
public class GoodsReviewFrag extends CommunityNotifyFrag {

    /**
     * Holds the curPage value from the most recent response, stored as text.
     */
    private String commentPage;

    @Override
    public void initFlexibleBar() {
        super.initFlexibleBar();
        setFlexTitle(R.string.text_review);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Runs after super.initEvent, so the null item listener set here is the last one
        // registered for review rows.
        setOnItemClickListener(null);
    }

    /**
     * The body is empty, so no empty-state view is built or labelled for a product with no
     * reviews.
     */
    @Override
    public void buildEmptyView() {//不需要
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_review_item;
    }

    @Override
    public void openUrl() {
        // Both s_shop_id and s_goods_id must be in the arguments, because a missing value makes
        // the toString calls below throw NullPointerException.
        Map<String, Object> argument = getArgument(new String[]{"s_shop_id", "s_goods_id"});
        openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[]{"sess_id", "shop_id", "goods_id"},
                new String[]{getSessId(), argument.get("s_shop_id").toString(), argument.get("s_goods_id").toString()}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The response is expected to hold a ret array of reviews and a page object that carries
        // total and curPage.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"ret", "page"});
        Map<String, Object> pageMap = JsonFormat.formatJson(map.get("page"), new String[]{"total", "curPage"});
        this.commentPage = pageMap.get("curPage").toString();
        List<Map<String, Object>> ret = JsonFormat.formatArray(map.get("ret"), new String[]{"id", "shop_id", "user_name",
                "user_id", "user_photo", "order_id", "goods_id", "content", "images", "is_reply", "reply", "score", "reply_time", "add_time", "status"});
        // A pull-to-refresh ends the refresh first and then calls insertAll with true. A load-more
        // uses the one-argument form.
        if (lv.isRefresh()) {
            lv.onRefreshComplete();
            adapter.insertAll(ret, true);
        } else {
            adapter.insertAll(ret);
        }
        // The title becomes the review label, a space and the total, so a total of 12 gives
        // "<review label> 12".
        setFlexTitle(getString(R.string.text_review) + " " + pageMap.get("total"));
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_nickname, map.get("user_name"));
        holder.setText(R.id.tv_comment, map.get("content"));
        // add_time must be a numeric Unix timestamp string. A missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))), "yyyy-MM-dd HH:mm"));

        // An empty reply hides the reply line. Otherwise the reply is shown with the "[店家回复]"
        // (shop reply) prefix.
        if (isEmpty(map.get("reply"))) {
            holder.setVisibility(R.id.tv_reply, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_reply, View.VISIBLE);
            holder.setText(R.id.tv_reply, String.format("[店家回复] %s", map.get("reply")));
        }
        RatingBar ratingBar = holder.getView(R.id.rating);
        // score is parsed as a float, so "4.5" shows four and a half stars.
        ratingBar.setRating(Float.valueOf(map.get("score").toString()));
        ((GridView) holder.getView(R.id.gv)).setAdapter(new GoodsImageAdapter(getActivity(), JsonFormat.formatArray(map.get("images")), R.layout.lay_simple_imageview));
        ((GridView) holder.getView(R.id.gv)).setOnItemClickListener(new OnReviewImgClickListener());
    }

    /**
     * Grid adapter for one review's images. Each item is an image address that is loaded over
     * HTTP.
     */
    private class GoodsImageAdapter extends CommonAdapter {

        public GoodsImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            // Resizes the cell with compatSize before the image is loaded into it.
            Compatible.compatSize(holder.getContentView(), 178);
            holder.setImageViewByAddress(item, (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }

    /**
     * Reads the full datum list from the tapped grid's own adapter, so the viewer receives every
     * image of that review rather than just the tapped one.
     */
    private class OnReviewImgClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The load type is passed as an enum ordinal, so the receiver must map it back using
            // the same enum order.
            startActivity(DisplayImageActivity.class,
                    new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }
}
