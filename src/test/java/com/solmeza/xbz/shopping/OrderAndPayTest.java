/*
 * Runs the shop's order path from start to finish: goods put into the cart or bought at once, then
 * the confirm screen, payment, the success page and the order hub. Cart rows are seeded directly
 * in the server's store under its lock after the user's cart is cleared. Shop and goods fields
 * that a test alters are restored in finally so the shared data holds for the next test. The
 * default payment's cancelled answer, WeChat's cancelled answer and a paid WeChat answer chosen
 * with WXAPIFactory.setPaid are checked against shop_orders. shop_cart and the user row show what
 * an order consumes.
 */
package com.solmeza.xbz.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.Orders;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * A 360 by 2000 dp screen lets long pages such as the cart and the confirm screen lay out more
 * rows at once.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class OrderAndPayTest extends AppTest {

    /**
     * Goods of two shops into the cart, quantities and totals, each goods row on the confirm screen, Alipay with points
     * cancelled, then the order paid on delivery (no points), the result and its order list, where it waits to be taken.
     */
    @Test
    public void cartToOrderPaidOnDelivery() throws Exception {
        // User 1's cart is emptied first and then given the laundry liquid (goods 51 of shop 8),
        // so adding the banana puts goods of two shops in it.
        clearCart("1");
        synchronized (AppTestSupport.server().store) {
            AppTestSupport.server().store.list("shop_cart").add(cartRow("1", "51", "8", 1L));
        }
        // The user row is read before ordering; its integral is checked after the cancelled
        // payment and again after the finished order.
        Map<String, Object> user = AppTestSupport.rows("users", "userid", "1").get(0);
        MainActivity main = ShopScreens.home("13800000001");
        AppTestSupport.click(main, "海南香蕉");
        ShopActivity shop = ShopScreens.next(main);
        AppTestSupport.waitFor(shop, "阳光果园");
        shop.findViewById(R.id.lin_add_shopping_cart).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("已加入购物车"), 5000));
        // The right-hand text of the detail's flexible bar opens the cart.
        ShopScreens.top(shop, GoodsDetailsFrag.class).getFlexibleBar().getRightTextView().performClick();

        ShopScreens.top(shop, ShoppingCartFrag.class);
        AppTestSupport.waitFor(shop, "x1");
        // Selecting every row gives a total of 40.50; one more banana raises it to 53.00, so one
        // banana adds 12.50.
        shop.findViewById(R.id.tv_ic_all).performClick();
        AppTestSupport.waitFor(shop, "40.50");
        AppTestSupport.inRow(shop, "海南香蕉", R.id.tv_ic_plus).performClick();
        AppTestSupport.waitFor(shop, "53.00");
        shop.findViewById(R.id.tv_submit).performClick();

        ShopScreens.top(shop, ConfirmOrderFrag.class);
        AppTestSupport.waitFor(shop, "收货人：张三");
        // The goods rows of both shops must be laid out on the confirm screen.
        AppTestSupport.rowOnScreen(shop, "海南香蕉");
        AppTestSupport.rowOnScreen(shop, "洗衣液");
        AppTestSupport.waitFor(shop, "合计：¥ 28.00");
        AppTestSupport.waitFor(shop, "赠送53积分");
        // switch_view turns points on, and 51.00 appears, 2.00 under the 53.00 cart total.
        shop.findViewById(R.id.switch_view).performClick();
        AppTestSupport.waitFor(shop, "51.00");
        // The default payment answers cancelled, so the toast shows and the user's integral is
        // still 0.
        shop.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("用户中途取消支付操作"), 5000));
        assertEquals(0L, user.get("integral"));
        // lin_delivery asks for confirmation in a dialog; its positive button selects payment on
        // delivery, after which 56.00 appears.
        shop.findViewById(R.id.lin_delivery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        AppTestSupport.waitFor(shop, "56.00");
        shop.findViewById(R.id.tv_confirm).performClick();

        ShopScreens.top(shop, BuySuccessFrag.class);
        AppTestSupport.waitFor(shop, "恭喜您，购买成功！本次购物获得53积分");
        // shop_id 7 is the banana's shop, since the seeded laundry row belongs to shop 8.
        Map<String, Object> order = last(AppTestSupport.rows("shop_orders", "shop_id", "7"));
        // Paid on delivery, the order is stored with pay type OUTLINEPAY, status 0, 28.00 to pay
        // and no points used, although points were switched on before the delivery choice.
        assertEquals(Arrays.asList("OUTLINEPAY", "0", "28.00", "0"),
                Arrays.asList(order.get("pay_type"), order.get("order_status"), order.get("need_to_paid"), order.get("use_integral")));
        assertEquals(500L, user.get("integral"));
        // The cart holding two shops' goods becomes two orders that share one order_list_id.
        assertEquals(2, AppTestSupport.rows("shop_orders", "order_list_id", order.get("order_list_id")).size());
        // The first goods line of this order has quantity 2, the banana count after the plus tap.
        assertEquals("2", ((List<Map<String, Object>>) order.get("goods_list")).get(0).get("goods_number"));
        // Ordering removes every cart row of user 1.
        assertTrue(AppTestSupport.rows("shop_cart", "userid", "1").isEmpty());

        // 查看订单 sets RESULT_OK on the shop screen; the test hands that result back to main for the
        // request main started, and main then starts OwnActivity.
        AppTestSupport.click(shop, "查看订单");
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(OwnActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(OrderFrag.class, orders.getSerializableExtra("ultimate_jump_class"));
        // Here the hub is opened by the name 普通订单 rather than by s_position, and it shows page 0.
        assertEquals("普通订单", orders.getStringExtra("s_name"));
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class, orders).setup().get();
        ViewPagerSwitcher hub = Orders.hub(own);
        assertEquals(0, hub.getCurrentItem());
        // The order's list number and its waiting status must both show on the hub's first page.
        Orders.waitText(hub.getCurrentFragment().getView(), "订单号：" + order.get("order_list_id"));
        Orders.waitText(hub.getCurrentFragment().getView(), "等待接单");
    }

    /** As 李四, opens 邻里便利店's 洗衣液 and waits for the shop's reply, which buy-now needs. */
    private static ShopActivity openLaundryLiquid() throws Exception {
        // Tile 0 of user 2's home opens a ShopActivity; the shop and then its goods are chosen by
        // their shown names.
        ShopActivity shop = ShopScreens.tile(ShopScreens.home("13800000002"), 0);
        AppTestSupport.click(shop, "邻里便利店");
        ShopScreens.top(shop, ShopCenterFrag.class);
        AppTestSupport.click(shop, "洗衣液");
        AppTestSupport.waitFor(shop, "翠湖苑小区东门");
        return shop;
    }

    /** Buys the shown goods now; ends on the confirm page. */
    private static void buyNow(ShopActivity shop) throws Exception {
        shop.findViewById(R.id.lin_buy_now).performClick();
        // Buy-now opens a popup whose tv_submit confirms the purchase and leads to the confirm
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit).performClick();
        ShopScreens.top(shop, ConfirmOrderFrag.class);
        AppTestSupport.waitFor(shop, "合计：¥ 28.00");
    }

    /** A shop that has no logo still takes a buy-now order. */
    @Test
    public void shopWithoutLogoTakesBuyNow() throws Exception {
        Map<String, Object> store = AppTestSupport.rows("shop_shops", "id", "8").get(0);
        // put returns the old logo, which finally writes back so other tests see the shop as
        // seeded.
        Object logo = store.put("shop_logo", "");
        try {
            buyNow(openLaundryLiquid());
        } finally {
            store.put("shop_logo", logo);
        }
    }

    /** 邻里便利店's goods alone are its own order (no takeout shop shares its ids). */
    @Test
    public void convenienceStoreGoodsAloneAreOrdered() throws Exception {
        Map<String, Object> goods = AppTestSupport.rows("shop_goods", "id", "51").get(0);
        // Both counters are saved and written back in finally, so the stock shown to later tests
        // stays at its seeded value.
        Object sold = goods.get("sale_total"), stock = goods.get("inventory");
        try {
            ShopActivity shop = openLaundryLiquid();
            // Stock reads 10 before the order is placed.
            AppTestSupport.waitFor(shop, "库存10份");
            buyNow(shop);
            // Payment on delivery is chosen through the same confirm dialog as in the cart test,
            // and then the order is placed.
            shop.findViewById(R.id.lin_delivery).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
            shop.findViewById(R.id.tv_confirm).performClick();
            ShopScreens.top(shop, BuySuccessFrag.class);
            // The order of 28.00 earns 28 points, as the success text states.
            AppTestSupport.waitFor(shop, "恭喜您，购买成功！本次购物获得28积分");
            // The newest order of userid 2 belongs to 邻里便利店 alone and holds the laundry liquid.
            Map<String, Object> order = last(AppTestSupport.rows("shop_orders", "userid", "2"));
            assertEquals("邻里便利店", order.get("shop_name"));
            assertEquals("洗衣液", ((List<Map<String, Object>>) order.get("goods_list")).get(0).get("goods_name"));
        } finally {
            goods.put("sale_total", sold);
            goods.put("inventory", stock);
        }
    }

    /** Alipay and WeChat answer "cancelled": the order stays unpaid and the screen stays; WeChat's answer comes through WXPayEntryActivity. */
    @Test
    public void cancelledPaymentsLeaveTheOrderUnpaid() throws Exception {
        MainActivity main = ShopScreens.home("13800000001");
        ShoppingFrag home = (ShoppingFrag) main.getCurrentFrag();
        // The first advertising image leads to a goods page of 阳光果园.
        home.getView().findViewById(R.id.iv_advertising1).performClick();
        ShopActivity shop = ShopScreens.next(main);
        AppTestSupport.waitFor(shop, "阳光果园");
        shop.findViewById(R.id.lin_buy_now).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_submit).performClick();
        ShopScreens.top(shop, ConfirmOrderFrag.class);
        AppTestSupport.waitFor(shop, "合计：¥ 32.90");

        // The default payment answers cancelled: the screen stays on ConfirmOrderFrag, and the
        // order is already stored with ALIPAY and status 0.
        shop.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("用户中途取消支付操作"), 5000));
        ShopScreens.top(shop, ConfirmOrderFrag.class);
        Map<String, Object> order = last(AppTestSupport.rows("shop_orders", "userid", "1"));
        assertEquals("ALIPAY", order.get("pay_type"));
        assertEquals("0", order.get("order_status"));

        // Switching to WeChat and confirming again starts WXPayEntryActivity; building it delivers
        // the cancelled answer, and it finishes at once.
        shop.findViewById(R.id.lin_wechat).performClick();
        shop.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null, 5000));
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        assertTrue(wx.isFinishing());
        // The retry reuses the same order: there is one row under the order_list_id, its pay type
        // is now WXPAY and it is still unpaid.
        List<Map<String, Object>> again = AppTestSupport.rows("shop_orders", "order_list_id", order.get("order_list_id"));
        assertEquals(1, again.size());
        assertEquals(Arrays.asList("WXPAY", "0"), Arrays.asList(again.get(0).get("pay_type"), again.get(0).get("order_status")));
        ShopScreens.top(shop, ConfirmOrderFrag.class);

        // setPaid(true) makes the next WeChat answer a paid one, and finally resets it so other
        // tests get the cancelled answer.
        WXAPIFactory.setPaid(true);
        try {
            shop.findViewById(R.id.tv_confirm).performClick();
            assertTrue(AppTestSupport.idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null, 5000));
            WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
            // On a paid answer the success page is shown inside WXPayEntryActivity itself, with 29
            // points for this order.
            ShopScreens.top(paid, BuySuccessFrag.class);
            AppTestSupport.waitFor(paid, "恭喜您，购买成功！本次购物获得29积分");
        } finally {
            WXAPIFactory.setPaid(false);
        }
    }

    /** The purchase limit in the cart and at the stand-in, an empty cart, an order without an address. */
    @Test
    public void purchaseLimitEmptyCartAndMissingAddress() throws Exception {
        // User 2's cart is seeded with three of goods 42 of shop 7 and one laundry liquid.
        clearCart("2");
        synchronized (AppTestSupport.server().store) {
            AppTestSupport.server().store.list("shop_cart").add(cartRow("2", "42", "7", 3L));
            AppTestSupport.server().store.list("shop_cart").add(cartRow("2", "51", "8", 1L));
        }
        MainActivity main = ShopScreens.home("13800000002");
        ((ShoppingFrag) main.getCurrentFrag()).getView().findViewById(R.id.iv_advertising1).performClick();
        ShopActivity shop = ShopScreens.next(main);
        AppTestSupport.waitFor(shop, "库存5份");
        shop.findViewById(R.id.lin_add_shopping_cart).performClick();
        // The advertised goods is the apple the cart already holds three of, so adding one more is
        // refused with the limit toast.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("红富士苹果每人限购3件"), 5000));
        ShopScreens.top(shop, GoodsDetailsFrag.class).getFlexibleBar().getRightTextView().performClick();
        ShopScreens.top(shop, ShoppingCartFrag.class);
        // In the cart, the plus on the apple row is refused as well, and the count stays x3.
        AppTestSupport.inRow(shop, "红富士苹果", R.id.tv_ic_plus).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("已达到最大购买量"), 5000));
        AppTestSupport.waitFor(shop, "x3");
        AppTestSupport.inRow(shop, "洗衣液", R.id.tv_ic_plus).performClick();
        AppTestSupport.waitFor(shop, "x2");
        // The laundry went from 1 to 2 with the plus; two minus taps take it back to 1 and then
        // ask in a dialog. After tv_negative the row disappears, and only the apple row is left in
        // the store.
        AppTestSupport.inRow(shop, "洗衣液", R.id.tv_ic_minus).performClick();
        AppTestSupport.inRow(shop, "洗衣液", R.id.tv_ic_minus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> !AppTestSupport.texts(shop).contains("洗衣液"), 5000));
        assertEquals(1, AppTestSupport.rows("shop_cart", "userid", "2").size());

        // User 3 has no cart rows: tile 0 opens SurroundingFrag, whose bar leads to an empty cart,
        // and 去逛逛 there finishes the shop screen.
        MainActivity other = ShopScreens.home("13800000003");
        ShopActivity empty = ShopScreens.tile(other, 0);
        ShopScreens.top(empty, SurroundingFrag.class).getFlexibleBar().getRightTextView().performClick();
        ShopScreens.top(empty, ShoppingCartFrag.class);
        AppTestSupport.click(empty, "去逛逛");
        assertTrue(empty.isFinishing());

        ((ShoppingFrag) other.getCurrentFrag()).getView().findViewById(R.id.iv_advertising1).performClick();
        ShopActivity buy = ShopScreens.next(other);
        AppTestSupport.waitFor(buy, "阳光果园");
        buy.findViewById(R.id.lin_buy_now).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit).performClick();
        ShopScreens.top(buy, ConfirmOrderFrag.class);
        AppTestSupport.waitFor(buy, "合计：¥ 32.90");
        // User 3 has no address, so confirming is refused with the missing-address toast and no
        // order row is written.
        buy.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("还没有收货地址，请添加"), 5000));
        assertTrue(AppTestSupport.rows("shop_orders", "userid", "3").isEmpty());
    }

    /**
     * Returns the newest matching row; an empty list throws IndexOutOfBoundsException, which fails
     * the test.
     */
    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        return rows.get(rows.size() - 1);
    }

    /**
     * Builds a cart row with the four fields these tests set; num is a long, as the callers pass
     * 1L and 3L.
     */
    private static Map<String, Object> cartRow(String userid, String goodsId, String shopId, long num) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("userid", userid);
        row.put("goods_id", goodsId);
        row.put("shop_id", shopId);
        row.put("num", num);
        return row;
    }

    /**
     * Removes only this user's rows, under the store's lock, so a test starts from a known cart.
     */
    private static void clearCart(String userid) throws Exception {
        synchronized (AppTestSupport.server().store) {
            AppTestSupport.server().store.list("shop_cart").removeIf(c -> c.get("userid").equals(userid));
        }
    }
}
