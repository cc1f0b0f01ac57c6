/*
 * Drives the points mall and the promotions screens end to end under Robolectric. Each test signs
 * in by phone number, opens a home-grid tile through ShopScreens, taps by visible text and waits
 * for the expected top fragment. It then checks both what the screen shows and the rows the test
 * server holds, read through AppTestSupport.rows. The points test reads and restores user 1's
 * points through the row map it fetched before ordering, so it relies on that map reflecting the
 * server's later update.
 */
package com.solmeza.xbz.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

/**
 * A 360dp-wide, 2000dp-tall screen, so that rows lower down in the lists get laid out and can be
 * found by their text.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class PointsAndPromotionsTest extends AppTest {

    /** Points mall: the goods, the quantity (limited to max_buy), the order taking the user's points. */
    @Test
    public void exchangeGoodsForPoints() throws Exception {
        // User 1's points are saved here and put back in the finally block, so a failure part way
        // through still leaves 500 points for other tests.
        Map<String, Object> user = AppTestSupport.rows("users", "userid", "1").get(0);
        Object points = user.get("integral");
        try {
            MainActivity main = ShopScreens.home("13800000001");
            ShopActivity mall = ShopScreens.tile(main, 4);
            AppTestSupport.click(mall, "纯棉毛巾");
            ShopScreens.top(mall, IntegralDetailsFrag.class);
            AppTestSupport.waitFor(mall, "参考价格:19.90元");
            AppTestSupport.click(mall, "立即兑换");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Lets the dialog fill its views before the points line is read.
            AppTestSupport.idle(100);
            assertEquals("个人积分:500", ((android.widget.TextView) dialog.findViewById(R.id.tv_integral)).getText().toString());
            // The quantity starts at 1, and the first plus makes it 2. The second plus is refused
            // with the maximum-quantity toast, so this goods allows at most 2, which matches the
            // order's number below.
            dialog.findViewById(R.id.tv_ic_plus).performClick();
            dialog.findViewById(R.id.tv_ic_plus).performClick();
            assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast("已达到最大购买数量"), 5000));
            // Tapping tv_negative is what moves on to the order confirmation with the chosen
            // quantity.
            dialog.findViewById(R.id.tv_negative).performClick();

            ShopScreens.top(mall, ConfirmIntegralOrderFrag.class);
            AppTestSupport.waitFor(mall, "400 积分");
            AppTestSupport.waitFor(mall, "收货地址：阳光花园小区-1栋101");
            mall.findViewById(R.id.tv_confirm).performClick();
            ShopScreens.top(mall, BuySuccessFrag.class);
            AppTestSupport.waitFor(mall, "恭喜您，下单成功！");
            // 500 points minus 2 × 200 for the towels gives 100; the store holds the value as a
            // Long.
            assertEquals(100L, user.get("integral"));
            List<Map<String, Object>> orders = AppTestSupport.rows("shop_integral_orders", "userid", "1");
            // New orders are appended, so the last row for user 1 is the one just placed.
            Map<String, Object> order = orders.get(orders.size() - 1);
            assertEquals("2", order.get("number"));
            assertEquals("400", order.get("total_integral"));
        } finally {
            user.put("integral", points);
        }
    }

    /** The stand-in refuses an exchange the user's points do not cover, and the screen says so. */
    @Test
    public void exchangeBeyondThePointsIsRefused() throws Exception {
        // User 2 has 120 points, fewer than the 800 the thermos costs at the default quantity of
        // 1.
        MainActivity main = ShopScreens.home("13800000002");
        ShopActivity mall = ShopScreens.tile(main, 4);
        AppTestSupport.click(mall, "保温杯");
        AppTestSupport.click(mall, "立即兑换");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).performClick();
        ShopScreens.top(mall, ConfirmIntegralOrderFrag.class);
        AppTestSupport.waitFor(mall, "800 积分");
        mall.findViewById(R.id.tv_confirm).performClick();
        // The refusal comes as a dialog, not a toast, so dialogShows polls the latest dialog for
        // the text.
        assertTrue(AppTestSupport.idleUntil(() -> dialogShows("积分不足，当前积分120"), 5000));
        ShopScreens.top(mall, ConfirmIntegralOrderFrag.class);
        // The refused exchange leaves both the user's points and the order table untouched.
        assertEquals(120L, AppTestSupport.rows("users", "userid", "2").get(0).get("integral"));
        assertTrue(AppTestSupport.rows("shop_integral_orders", "userid", "2").isEmpty());
    }

    /** Promotions: the list, a promotion's page with its links into the shop, and a goods' reviews. */
    @Test
    public void promotionsAndGoodsReviews() throws Exception {
        MainActivity main = ShopScreens.home("13800000001");
        // Tile 7 opens the promotions list.
        ShopActivity act = ShopScreens.tile(main, 7);
        AppTestSupport.waitFor(act, "阳光果园满50减5");
        AppTestSupport.click(act, "周末水果节");
        ShopPromotionDetailFrag detail = ShopScreens.top(act, ShopPromotionDetailFrag.class);
        AppTestSupport.waitFor(act, "周末水果节");
        WebView web = AppTestSupport.view(detail.getView(), WebView.class);
        // The page URL carries the promotion id 5 and the fragment's own session id.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/shop/activity/page?id=5&sess_id=" + detail.getSessId()));
        // the page the web view loads: plain HTML whose link calls the bridge with the promotion's shop
        String page = new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the single-quoted argument that the page's link passes to the bridge's
        // showToast.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"javascript:ultimateBill\\.showToast\\('([^']+)'\\)\"").matcher(page);
        // The page text serves as the failure message. The bridge is then called by hand, because
        // Robolectric's shadow WebView does not run JavaScript; the captured argument takes the
        // screen to that promotion's shop centre.
        assertTrue(page, page.startsWith("<html>") && page.contains("满50减5") && link.find());
        ((ShopPromotionDetailFrag.MyJs) shadowOf(web).getJavascriptInterface("ultimateBill")).showToast(link.group(1));
        ShopScreens.top(act, ShopCenterFrag.class);
        AppTestSupport.waitFor(act, "阳光果园");

        ((ShoppingFrag) main.getCurrentFrag()).getView().findViewById(R.id.iv_advertising1).performClick();
        // The banner on the shopping home starts a new ShopActivity on the goods details, where
        // the reviews link is.
        ShopActivity goods = ShopScreens.next(main);
        AppTestSupport.click(goods, "查看更多评论");
        ShopScreens.top(goods, GoodsReviewFrag.class);
        // The review count, the shop's reply and a review's own text all have to appear on the
        // reviews screen.
        AppTestSupport.waitFor(goods, "评论 2");
        AppTestSupport.waitFor(goods, "[店家回复] 谢谢惠顾");
        AppTestSupport.waitFor(goods, "个头均匀");
    }

    /**
     * Returns false while no dialog has been created yet or the latest one is closed; otherwise it
     * searches the dialog's whole view tree for the text.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppTestSupport.shows(d.getWindow().getDecorView(), text);
    }
}
