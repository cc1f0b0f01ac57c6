/*
 * Reuses the new-shop recommendation list for the user's collected shops, changing only its title,
 * empty text and request URL. The left button and the back key both go through
 * onLeftClickListener, so the result is set on either path.
 */
package com.solmeza.xbz.personal_center;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.NewRecommendations;

/**
 * 我的收藏：收藏的店铺，行与点击同新店推荐。购买成功时由 BuySuccessFrag / ShoppingCartFrag 带回 buy_success。
 */
public class CollectFrag extends NewRecommendations {

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_my_collect);
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(R.id.text1)).setText(R.string.text_no_collect);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/Collect/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onLeftClickListener() {
        // RESULT_OK lets the personal center reload its collect count.
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled and consumed; key-up and other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
