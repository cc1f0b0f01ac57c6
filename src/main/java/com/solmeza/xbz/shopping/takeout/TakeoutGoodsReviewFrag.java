/*
 * Shows paged reviews of one item in a shop, under a header that displays the total review count.
 * openUrl reads s_shop_id and s_goods_id from the fragment arguments and requests the comment
 * list. onConnComplete parses the ret array and the page info, replaces the rows on a refresh and
 * appends them otherwise, then writes the total into the header. convertItem fills each row and
 * gives it a grid of review images; tapping an image opens DisplayImageActivity on that grid's
 * full image list at the tapped position.
 */
package com.solmeza.xbz.shopping.takeout;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.List;
import java.util.Map;

public class TakeoutGoodsReviewFrag extends UltimateMaterialRecyclerFrag {

    /**
     * Header view built in initEvent; onConnComplete rewrites its text with the total count,
     * giving 宝贝评价(12) for a total of 12.
     */
    private TextView tvComment;
    /**
     * curPage of the most recent response, stored as a string.
     */
    private String commentPage;

    @Override
    public void initFlexibleBar() {
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        tvComment = new CompatTextView(getActivity());
        tvComment.setTextSize(45);
        tvComment.setTextColor(getResources().getColor(R.color.c_343434));
        // dip2Px returns a float, which is cast to int because setPadding takes whole pixels; the
        // right padding is 0.
        tvComment.setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10), 0, (int) ScreenInfo.dip2Px(10));
        tvComment.setText("宝贝评价");
        tvComment.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        addParallaxHeaderView(tvComment);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_review_item;
    }

    @Override
    public void openUrl() {
        // Both keys must be present, because each value is read through toString and a missing one
        // throws NullPointerException.
        Map<String, Object> argument = getArgument(new String[]{"s_shop_id", "s_goods_id"});
        openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[]{"sess_id", "shop_id", "goods_id"}, new String[]{
                getSessId(), argument.get("s_shop_id").toString(), argument.get("s_goods_id").toString()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The response is an object holding a ret array of reviews and a page object that carries
        // total and curPage.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"ret", "page"});
        Map<String, Object> pageInfo = JsonFormat.formatJson(map.get("page"), new String[]{"total", "curPage"});
        commentPage = pageInfo.get("curPage").toString();
        List<Map<String, Object>> datum = JsonFormat.formatArray(map.get("ret"), new String[]{"id", "shop_id", "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images", "is_reply", "reply", "score", "reply_time", "add_time", "status"});
        // On a refresh, the refresh state is ended and the rows are replaced; otherwise the new
        // page is appended to the existing rows.
        if (isRefresh()) {
            onRefreshComplete();
            insertAllData(datum, true);
        } else {
            insertAllData(datum);
        }
        tvComment.setText(String.format("宝贝评价(%s)", pageInfo.get("total")));
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> datum = (Map<String, Object>) data;
        holder.setText(R.id.tv_nickname, datum.get("user_name"));
        holder.setText(R.id.tv_comment, datum.get("content"));
        // add_time goes through String.valueOf, so a number or a string both parse to long before
        // formatting.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(datum.get("add_time"))), "yyyy-MM-dd HH:mm"));
        // The reply view is hidden when there is no reply, so a reused row drops an earlier
        // review's reply.
        if (isEmpty(datum.get("reply"))) {
            holder.setVisibility(R.id.tv_reply, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_reply, View.VISIBLE);
            holder.setText(R.id.tv_reply, String.format("[店家回复] %s", datum.get("reply")));
        }
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        ratingBar.setRating(Float.valueOf(datum.get("score").toString()));
        GridView gv = (GridView) holder.getView(R.id.gv);
        // A new adapter is built on every bind from this review's images array, so the grid never
        // shows another row's pictures.
        GoodsImageAdapter goodsImageAdapter = new GoodsImageAdapter(getActivity(), JsonFormat.formatArray(datum.get("images")), R.layout.lay_simple_imageview);
        gv.setAdapter(goodsImageAdapter);
        gv.setOnItemClickListener(new OnReviewImgClickListener());
    }

    /**
     * Grid adapter whose items are image addresses, each loaded over HTTP with no thumbnail size.
     */
    private class GoodsImageAdapter extends CommonAdapter {

        public GoodsImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getContentView(), 178);
            holder.setImageViewByAddress(item, (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }

    /**
     * Reads the image list back from the clicked grid's adapter, so one listener class serves
     * every row. It passes the list, the load type as its ordinal and the tapped position to
     * DisplayImageActivity.
     */
    private class OnReviewImgClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{adapter.getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }
}
