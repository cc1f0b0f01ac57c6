/*
 * Checks the shopping home tab and its search screen under Robolectric, with user 13800000001
 * signed in through ShopScreens.home, which waits until the home has loaded its goods. The home
 * tests cover the two recommended goods, the banner's intent, and the taps that open goods details
 * and the nearby-shops tile. The search tests go through openSearch, which taps the home bar's
 * right text and builds the ShopActivity it started. They cover keywords that match shops and
 * goods, takeout shops, an empty keyword and an unknown keyword.
 */
package com.solmeza.xbz.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

@Config(qualifiers = "w360dp-h2000dp")
public class ShoppingHomeTest extends AppTest {

    @Test
    public void homeShowsStandInGoodsAndAdsAndOpensTheirScreens() throws Exception {
        MainActivity main = ShopScreens.home("13800000001");
        ShoppingFrag home = (ShoppingFrag) main.getCurrentFrag();
        assertEquals(2, home.getAdapter().getCount());
        // The sales count is read from the shop_goods row for id 42, so the expected text follows
        // the store's data.
        AppTestSupport.waitFor(main, "已售" + AppTestSupport.rows("shop_goods", "id", "42").get(0).get("sale_total") + "份");
        AppTestSupport.waitFor(main, "海南香蕉");

        home.getView().findViewById(R.id.iv_advertising1).performClick();
        // The banner's intent is only inspected, not launched: it names GoodsDetailsFrag as the
        // screen to show and goods 42 as the goods.
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailsFrag.class, ad.getSerializableExtra("ultimate_jump_class"));
        assertEquals("42", ad.getStringExtra("s_id"));

        AppTestSupport.click(main, "海南香蕉");
        // Tapping a recommended goods on the home opens its details in a new ShopActivity.
        ShopActivity detail = ShopScreens.next(main);
        ShopScreens.top(detail, GoodsDetailsFrag.class);
        AppTestSupport.waitFor(detail, "¥12.50");

        // Tile 0 is the nearby-shops entry.
        ShopActivity nearby = ShopScreens.tile(main, 0);
        ShopScreens.top(nearby, SurroundingFrag.class);
        AppTestSupport.waitFor(nearby, "周边");
        AppTestSupport.waitFor(nearby, "邻里便利店");
    }

    @Test
    public void searchFindsShopsAndGoodsAndAGoodsRowOpensItsShop() throws Exception {
        ShopActivity shop = openSearch();
        EditText box = AppTestSupport.view(shop.getWindow().getDecorView(), EditText.class);
        box.setText("果");
        // The keyword is submitted with the bar's right text. "果" matches the shop 阳光果园 as well as
        // goods such as 水果拼盘.
        ShopScreens.top(shop, SearchFrag.class).getFlexibleBar().getRightTextView().performClick();
        AppTestSupport.waitFor(shop, "阳光果园");
        AppTestSupport.waitFor(shop, "水果拼盘");
        // A goods row in the results opens that goods' shop centre, not the goods details.
        AppTestSupport.click(shop, "红富士苹果");
        ShopScreens.top(shop, ShopCenterFrag.class);
        AppTestSupport.waitFor(shop, "阳光果园");
        AppTestSupport.waitFor(shop, "海南香蕉");
    }

    @Test
    public void searchFindsTakeoutShopsAndOpensThem() throws Exception {
        ShopActivity shop = openSearch();
        AppTestSupport.view(shop.getWindow().getDecorView(), EditText.class).setText("面馆");
        ShopScreens.top(shop, SearchFrag.class).getFlexibleBar().getRightTextView().performClick();
        AppTestSupport.click(shop, "老街面馆");
        ShopScreens.top(shop, TakeoutShopFrag.class);
        AppTestSupport.waitFor(shop, "红烧牛肉面");
    }

    @Test
    public void emptyOrUnknownKeywordFindsNothing() throws Exception {
        ShopActivity shop = openSearch();
        SearchFrag search = ShopScreens.top(shop, SearchFrag.class);
        // With an empty box the search button is disabled, so the keyboard's search action is the
        // only way to submit nothing, and that gives the prompt toast.
        assertFalse(search.getFlexibleBar().getRightTextView().isEnabled());
        EditText box = AppTestSupport.view(shop.getWindow().getDecorView(), EditText.class);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("请输入商品名或商家名"), 5000));

        box.setText("西瓜");
        // Any text enables the button.
        assertTrue(search.getFlexibleBar().getRightTextView().isEnabled());
        search.getFlexibleBar().getRightTextView().performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("暂无数据"), 5000));
        // A keyword that matches nothing leaves the results adapter empty, besides showing the
        // no-data toast.
        assertEquals(0, search.getAdapter().getAdapterItemCount());
    }

    private static ShopActivity openSearch() throws Exception {
        MainActivity main = ShopScreens.home("13800000001");
        ((ShoppingFrag) main.getCurrentFrag()).getFlexibleBar().getRightTextView().performClick();
        return ShopScreens.next(main);
    }
}
