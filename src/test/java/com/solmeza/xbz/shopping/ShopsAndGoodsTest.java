/*
 * Follows user 13800000002 through the shop side of the shopping module under Robolectric. The
 * first test covers the nearby-shops list and its category filter, a shop's centre and details,
 * collecting and uncollecting, the shop's goods, and adding to the cart. The second covers the
 * hot-selling list, whose order comes from sales, and the new-shops list, whose order puts the
 * newest first. Every step goes through ShopScreens and AppTestSupport, and the test also checks
 * the rows that the test server keeps for collects and the cart.
 */
package com.solmeza.xbz.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

@Config(qualifiers = "w360dp-h2000dp")
public class ShopsAndGoodsTest extends AppTest {

    /** Nearby shops with their distance from the location stand-in, a shop's centre, collecting it, its goods and the cart. */
    @Test
    public void nearbyShopCentreCollectGoodsAndCart() throws Exception {
        MainActivity main = ShopScreens.home("13800000002");
        ShopActivity shop = ShopScreens.tile(main, 0);
        // Distances are shown in metres under a kilometre and in kilometres above it, with two
        // decimals in both cases.
        AppTestSupport.waitFor(shop, "294.22m");
        AppTestSupport.waitFor(shop, "1.95km");
        AppTestSupport.waitFor(shop, "月售200单");

        AppTestSupport.click(shop, "全部分类");
        // The category choices live in a popup window, so the list is fetched from the latest
        // popup rather than from the activity.
        ListView cats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ultimate_lv);
        cats.performItemClick(null, 2, 2);
        // Picking item 2 filters the shops; the wait ends once 阳光果园 is gone from the screen.
        assertTrue(AppTestSupport.idleUntil(() -> !AppTestSupport.texts(shop).contains("阳光果园"), 5000));
        AppTestSupport.waitFor(shop, "便利超市");
        // The header now reads the chosen category. Tapping it reopens the list, and item 0 brings
        // all shops back so that 阳光果园 can be tapped.
        AppTestSupport.click(shop, "便利超市");
        cats.performItemClick(null, 0, 0);
        AppTestSupport.click(shop, "阳光果园");

        ShopScreens.top(shop, ShopCenterFrag.class);
        AppTestSupport.waitFor(shop, "已售120");
        AppTestSupport.click(shop, "收藏");
        AppTestSupport.waitFor(shop, "已收藏");
        // Collecting adds one row for user 2.
        assertEquals(1, AppTestSupport.rows("shop_collects", "userid", "2").size());
        AppTestSupport.click(shop, "店铺简介");
        ShopScreens.top(shop, ShopDetailsFrag.class);
        AppTestSupport.waitFor(shop, "⊖ 满50减5");
        AppTestSupport.click(shop, "已收藏");
        AppTestSupport.waitFor(shop, "收藏");
        // The row is polled, since the label can change before the row is removed.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.rows("shop_collects", "userid", "2").isEmpty(), 5000));
        // Going back with the bar's left text returns to the shop centre, which must also show the
        // uncollected state.
        ShopScreens.top(shop, ShopDetailsFrag.class).getFlexibleBar().getLeftTextView().performClick();
        ShopScreens.top(shop, ShopCenterFrag.class);
        AppTestSupport.waitFor(shop, "收藏");

        AppTestSupport.click(shop, "查看全部宝贝");
        ShopScreens.top(shop, GoodsFrag.class);
        AppTestSupport.waitFor(shop, "水果拼盘");
        AppTestSupport.click(shop, "海南香蕉");
        ShopScreens.top(shop, GoodsDetailsFrag.class);
        AppTestSupport.waitFor(shop, "阳光花园小区南门商铺3号");
        shop.findViewById(R.id.lin_add_shopping_cart).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.rows("shop_cart", "userid", "2").size() == 1, 5000));
        Map<String, Object> row = AppTestSupport.rows("shop_cart", "userid", "2").get(0);
        // 海南香蕉 is goods 43. One tap on add-to-cart stores a single row with num 1 as a Long.
        assertEquals("43", row.get("goods_id"));
        assertEquals(1L, row.get("num"));
    }

    /** Hot shops and goods (sorted by the stand-in's sales), new shops (newest first), and where their rows lead. */
    @Test
    public void hotSellingAndNewShops() throws Exception {
        MainActivity main = ShopScreens.home("13800000002");
        ShopActivity hot = ShopScreens.tile(main, 5);
        SellingFrag selling = ShopScreens.top(hot, SellingFrag.class);
        AppTestSupport.waitFor(hot, "邻里便利店");
        // The shop with the most sales comes first in the hot list.
        assertEquals("阳光果园", ((Map<String, Object>) selling.getAdapter().getItem(0)).get("shop_name"));
        AppTestSupport.click(hot, "热卖商品");
        AppTestSupport.waitFor(hot, "洗衣液");
        // The same adapter is reused for the hot goods tab, where 洗衣液 leads.
        assertEquals("洗衣液", ((Map<String, Object>) selling.getAdapter().getItem(0)).get("title"));
        AppTestSupport.click(hot, "海南香蕉");
        ShopScreens.top(hot, GoodsDetailsFrag.class);
        AppTestSupport.waitFor(hot, "¥12.50");

        ShopActivity fresh = ShopScreens.tile(main, 6);
        // Tile 6 opens the new shops, newest first, so 邻里便利店 leads even though 阳光果园 is also
        // listed.
        NewRecommendations recommendations = ShopScreens.top(fresh, NewRecommendations.class);
        AppTestSupport.waitFor(fresh, "阳光果园");
        assertEquals("邻里便利店", ((Map<String, Object>) recommendations.getAdapter().getItem(0)).get("shop_name"));
        AppTestSupport.click(fresh, "邻里便利店");
        ShopScreens.top(fresh, ShopCenterFrag.class);
        // 洗衣液 on the centre shows that the tapped row opened 邻里便利店's shop.
        AppTestSupport.waitFor(fresh, "洗衣液");
    }
}
