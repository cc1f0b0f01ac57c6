/*
 * Lists goods matching the filter passed in as arguments: an id, promote and new flags, and a
 * category are posted to the goods list endpoint, and the name becomes the title. Each returned
 * row is drawn as a card and opens the goods details screen when tapped. The list, adapter and
 * refresh come from NewRecommendations; this class supplies the request, the row parsing and the
 * row layout.
 */
package com.solmeza.xbz.shopping;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.Map;

public class GoodsFrag extends NewRecommendations {
    /**
     * Filter values copied from the arguments, all sent as request strings.
     */
    private String id, promote, iNew, cateId;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        // All five arguments must be present, since toString on a missing one throws.
        Map<String, Object> argument = getArgument(new String[]{"s_id", "i_promote", "i_new", "i_cate_id", "s_name"});
        id = argument.get("s_id").toString();
        promote = argument.get("i_promote").toString();
        iNew = argument.get("i_new").toString();
        cateId = argument.get("i_cate_id").toString();
        setFlexTitle(argument.get("s_name").toString());
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        TextView textView = (TextView) lv.getEmptyView().findViewById(R.id.text1);
        // Replaces the inherited empty-view text with a no-goods message.
        textView.setText("暂无商品");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsList", Request.Method.POST, new RequestParams(new String[]{
                "sess_id", "id", "is_promote", "is_new", "cat_id"
        }, new String[]{getSessId(), id, promote, iNew, cateId}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Ends the pull-to-refresh state before adding the parsed rows.
        lv.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{
                "id", "shop_id", "title", "subtitle", "shop_cat_id",
                "original_price", "now_price", "home_img", "pro_cat_id",
                "sale_total", "comment_total"
        }), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_all_goods_item;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Passes the row's id and shop_id as the two arguments the details screen reads.
        replaceFragment(new GoodsDetailsFrag()
                        .setArgument(new String[]{"s_id", "s_shop_id"}, new Object[]{map.get("id"), map.get("shop_id")})
                , true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        Compatible.compatSize(holder.getView(R.id.iv_img), 278);
        holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_goods_name, map.get("title"));
        holder.setText(R.id.tv_describe, map.get("subtitle"));
        // Both prices get a ¥ prefix here, and the old one is struck through below.
        holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
        holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
        TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setText(R.id.tv_payments, getString(R.string.text_f_sold, map.get("sale_total")));
        holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("comment_total")));
        // The integral line is always formatted with the fixed value 7.
        holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, 7));
    }
}
