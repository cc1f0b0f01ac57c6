/*
 * Reuses the takeout shop goods screen for a laundry shop whose id is not known in advance. While
 * shopId is null, openUrl first asks the laundry index endpoint with flag 10. The reply's "id"
 * becomes shopId and is handed to the sibling review and details fragments under the parent
 * TakeoutShopFrag. openUrl then runs again, and this time goes to the inherited request. Every
 * other reply is handled by the superclass.
 */
package com.solmeza.xbz.service;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.takeout.ShopGoodsFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutGoodsReviewFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutShopDetailsFrag;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.util.List;

/**
 * 干洗
 */
public class DryCleaningFrag extends ShopGoodsFrag implements View.OnClickListener {


    @Override
    public void openUrl() {
        if (shopId == null) {
            //第一次进入
            openUrl(Cons.URL.BASE + "/service/laundry/index", new RequestParams(
                    new String[]{"sess_id"}, new String[]{getSessId()}), 10, false);
        } else {
            super.openUrl();
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        if (which == 10) {
            shopId = JsonFormat.formatJson(result, new String[]{"id"}).get("id").toString();
            // Assumes the parent is a TakeoutShopFrag; any other parent would fail this cast.
            TakeoutShopFrag parentFragment = (TakeoutShopFrag) getParentFragment();
            List<Fragment> fragmentList = parentFragment.getChildFragmentManager().getFragments();
            for (Fragment f : fragmentList) {
                if (f instanceof TakeoutGoodsReviewFrag) {
                    TakeoutGoodsReviewFrag frag = (TakeoutGoodsReviewFrag) f;
                    frag.appendArgument(new String[]{"s_shop_id"}, new Object[]{shopId});
                    frag.openUrl();
                } else if (f instanceof TakeoutShopDetailsFrag) {
                    ((TakeoutShopDetailsFrag)f).updateShopId(shopId);
                }
            }
            // shopId is now set, so this second call goes to super.openUrl instead of the index
            // request.
            openUrl();
        } else {
            super.onConnComplete(result, which, tag);
        }
    }
}
