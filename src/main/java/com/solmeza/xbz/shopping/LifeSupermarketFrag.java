/*
 * Shows supermarket shops on the TakeoutFrag list screen: getUrl supplies the market endpoint, and
 * tapping a row opens TakeoutShopFrag with the row id as s_shop_id.
 */
package com.solmeza.xbz.shopping;

import android.view.View;
import android.widget.TextView;

import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.takeout.TakeoutFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.Map;

/**
 * 描述: 生活超市
 */
public class LifeSupermarketFrag extends TakeoutFrag {

    @Override
    public String getUrl() {
        return Cons.URL.BASE + "/shop/Market/index";
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{map.get("id")}), true);
    }

    @Override
    public void buildEmptyView() {
        // Runs after super.buildEmptyView, so this text replaces whatever the parent put in text1.
        super.buildEmptyView();
        ((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无生活超市店铺");
    }

}
