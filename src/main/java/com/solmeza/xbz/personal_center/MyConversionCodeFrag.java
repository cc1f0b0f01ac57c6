/*
 * Reuses the NewRecommendations list screen to show the user's redemption codes. The request to
 * cdKeyTwo sends only the session id, and the response array becomes maps with title, cdkey,
 * order_sn and order_type. Each row shows the title. A tap opens ConversionCodeDetailsFrag with
 * that row's map re-encoded as JSON under s_data. Back, from the bar or the key, reports RESULT_OK
 * to the caller.
 */
package com.solmeza.xbz.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.NewRecommendations;

import java.util.Map;

/**
 * Describe:我的兑换码
 */
public class MyConversionCodeFrag extends NewRecommendations {
    public final static int REQUEST_CODE = 50;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Runs after super.initEvent, which leaves lv with a decoration; that one is swapped for a
        // CustomItemDecoration built with 1 and 0.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        lv.addItemDecoration(new CustomItemDecoration(getActivity(), 1, 0));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_my_conversion_code);
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        // Shows the shared empty layout at once, then replaces its text and icon with the
        // redemption-code wording.
        lv.setEmptyView(R.layout.lay_empty_list);
        lv.showEmptyView();
        View tempView = lv.getEmptyView();
        TextView tvIc = (TextView) tempView.findViewById(R.id.tv_ic);
        TextView tv_text1 = (TextView) tempView.findViewById(R.id.text1);
        tv_text1.setText(R.string.text_not_have_yet_consumption_conversion_code);
        tvIc.setText(R.string.text_ic_preferential);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/index/cdKeyTwo",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), Boolean.valueOf(false),
                new Object[0]);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Ends the refresh indicator before the new rows are inserted.
        lv.onRefreshComplete();
        String[] p = new String[]{"title", "cdkey", "order_sn", "order_type"};
        // The whole response is read as an array; only these four keys survive into each row's
        // map.
        adapter.insertAll(JsonFormat.formatArray(result, p), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_conversion_code_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Sizes the row image to 100 design units on each bind.
        Compatible.compatSize(holder.getView(R.id.iv_img), 100);
        Map<String, Object> aMap = (Map<String, Object>) item;
        holder.setText(R.id.tv_shop_name, aMap.get("title"));
    }

    @Override
    public void onLeftClickListener() {
        // Closing through the bar sets RESULT_OK without sending data back.
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is taken and consumed; the up action and other keys
        // go to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int flag) {
        // The row map is turned back into a JSON string, so the details screen receives text, not
        // the map.
        replaceFragment(new ConversionCodeDetailsFrag().setArgument(new String[]{"s_data"},
                new Object[]{JsonFormat.decodeJsonObject((Map<String, Object>) data)}), true);
    }
}
