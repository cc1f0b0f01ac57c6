/*
 * Drives the takeout, supermarket and laundry ordering flows in ShopActivity on a tall screen,
 * against the app's test server reached through AppTestSupport. Static helpers find fragments and
 * views by text, wait for texts and open screens the way the tabs and tiles do. They also drive
 * the cart and confirmation screen and read stored orders, and the public ones can serve other
 * tests too. Each test picks goods, reaches the confirmation screen and checks totals, toasts and
 * the stored order fields.
 */
package com.solmeza.xbz.shopping.takeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.alipay.sdk.app.PayTask;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.service.DryCleaningFrag;
import com.solmeza.xbz.service.ServiceActivity;
import com.solmeza.xbz.service.ServiceFrag;
import com.solmeza.xbz.shopping.BuySuccessFrag;
import com.solmeza.xbz.shopping.ShopActivity;
import com.solmeza.xbz.shopping.ShoppingFrag;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A tall screen, so that every row of the short lists is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
public class TakeoutTest extends AppTest {

    /** Signs in and opens the main screen's tab; gives the tab's fragment. */
    public static <T extends Fragment> T openTab(String mobile, Class<T> tab) throws Exception {
        AppTestSupport.signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle(100);
        // Robolectric's ViewAnimator shadow divides by zero when a flipper without children flips (the
        // service tab's notices, while none have arrived).
        ViewFlipper notices = (ViewFlipper) main.findViewById(R.id.vf);
        if (notices.getChildCount() == 0) notices.stopFlipping();
        return frag(main, tab);
    }

    /** Opens the shopping tab's tile at this position and gives the ShopActivity it starts. */
    public static ShopActivity openTile(String mobile, int position) throws Exception {
        ShoppingFrag shopping = openTab(mobile, ShoppingFrag.class);
        GridView gv = (GridView) shopping.getView().findViewById(R.id.gv);
        // Clicks the tile at this grid position. The child index equals the position because the
        // tall screen lays out every tile from the first.
        gv.performItemClick(gv.getChildAt(position), position, position);
        // The intent MainActivity tried to start is read from the shadow and replayed into a new
        // ShopActivity.
        return Robolectric.buildActivity(ShopActivity.class, shadowOf(shopping.getActivity()).getNextStartedActivity()).setup().get();
    }

    /** Signs in and opens the screen in ShopActivity as the shopping tab's tiles do. */
    public static ShopActivity open(String mobile, Class<? extends Fragment> screen) throws Exception {
        AppTestSupport.signIn(mobile);
        // The two extras select the fragment-jump mode and the fragment class to show.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", screen);
        return Robolectric.buildActivity(ShopActivity.class, i).setup().get();
    }

    public static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
        // Searches only the activity's top-level fragments, not child fragments, and returns the
        // first match or null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /** The shown TextView with this text under v, or null. */
    public static TextView text(View v, String text) {
        // A subtree that is not VISIBLE is skipped whole. Matching is an exact, depth-first
        // comparison of the full text.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    public static TextView waitText(FragmentActivity a, String text) throws Exception {
        View root = a.getWindow().getDecorView();
        // Waits up to 5000 ms, then fails with every text on the screen if the text is missing.
        // The view is looked up again for the return value.
        boolean shown = AppTestSupport.idleUntil(() -> text(root, text) != null, 5000);
        assertTrue(text + " in " + AppTestSupport.texts(a), shown);
        return text(root, text);
    }

    /** The list row holding the view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof AbsListView) && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    public static void tapDialog(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTestSupport.idle(100);
    }

    public static String toastAfter(Runnable tap) throws Exception {
        // Clears older toasts so the text read afterwards belongs to this tap. The result is null
        // if nothing arrives within 5000 ms.
        ShadowToast.reset();
        tap.run();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    static List<Map<String, Object>> orders(String userid) throws Exception {
        return AppTestSupport.server().store.where("takeout_orders", "userid", userid);
    }

    /** Opens this shop from the takeout list and waits for its first goods. */
    static ShopActivity openShop(String mobile, String shopName, String goods) throws Exception {
        ShopActivity shop = open(mobile, TakeoutFrag.class);
        row(waitText(shop, shopName)).performClick();
        waitText(shop, goods);
        return shop;
    }

    static ShopGoodsFrag goods(FragmentActivity shop) {
        // Takes the first child fragment of TakeoutShopFrag. In the laundry test this is a
        // DryCleaningFrag.
        return (ShopGoodsFrag) frag(shop, TakeoutShopFrag.class).getChildFragmentManager().getFragments().get(0);
    }

    /** Shows a goods category of the shop. */
    static void category(FragmentActivity shop, String name) throws Exception {
        row(text(shop.getWindow().getDecorView(), name)).performClick();
        AppTestSupport.idle(100);
    }

    static void plus(FragmentActivity shop, String title, int times) {
        // Each pass looks the row up again by title, so later presses find the row even after the
        // list rebinds.
        for (int i = 0; i < times; i++) row(text(shop.getWindow().getDecorView(), title)).findViewById(R.id.tv_ic_plus).performClick();
    }

    /** Picks the attribute in the goods popup and adds one. */
    static void addWithAttribute(ShopActivity shop, String title, String attribute) throws Exception {
        row(text(shop.getWindow().getDecorView(), title)).findViewById(R.id.tv_specifications).performClick();
        AppTestSupport.idle(100);
        // findPopup(0) is the attribute popup. The attribute is picked, one is added, and back
        // closes the popup.
        View pv = goods(shop).findPopup(0).getContentView();
        text(pv, attribute).performClick();
        pv.findViewById(R.id.iv_plus).performClick();
        pv.findViewById(R.id.iv_back).performClick();
        AppTestSupport.idle(100);
    }

    static boolean confirming(FragmentActivity shop) {
        return frag(shop, ConfirmTakeoutOrderFrag.class) != null;
    }

    static void choose(FragmentActivity shop) throws Exception {
        shop.findViewById(R.id.tv_chosen).performClick();
        // Waits up to 5000 ms for ConfirmTakeoutOrderFrag, then idles 200 ms so its content fills.
        assertTrue(AppTestSupport.idleUntil(() -> confirming(shop), 5000));
        AppTestSupport.idle(200);
    }

    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void takeoutOrderWithAttributeDeliveryTimeAndCashOnDelivery() throws Exception {
        ShopActivity shop = openTile("13800000001", 1);
        row(waitText(shop, "老街面馆")).performClick();
        waitText(shop, "红烧牛肉面");
        waitText(shop, "宝贝评价(2)");
        waitText(shop, "客服电话：0571-88120001");
        plus(shop, "红烧牛肉面", 2);
        addWithAttribute(shop, "老北京炸酱面", "大份");
        List<String> texts = AppTestSupport.texts(shop);
        // Two bowls of 红烧牛肉面 at 15.00 make 30.00, so the large 老北京炸酱面 accounts for the remaining
        // 12.00 of the 42.00 total.
        assertTrue(texts.toString(), texts.contains("共¥42.00") && texts.contains("选好了"));

        choose(shop);
        AppTestSupport.rowOnScreen(shop, "红烧牛肉面");
        AppTestSupport.rowOnScreen(shop, "老北京炸酱面");
        texts = AppTestSupport.texts(shop);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张三", "阳光花园小区-1栋101", "大份", "¥15.0*2",
                "- ¥5", "总计 ¥45.00", "优惠 ¥5.00", "实付 ¥40.00")));
        shop.findViewById(R.id.lin_delivery_time).performClick();
        AppTestSupport.idle(100);
        RecyclerView slots = recycler(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The third slot's text is read before the click so it can be compared with the chosen
        // time.
        String slot = ((TextView) slots.getChildAt(2)).getText().toString();
        slots.getChildAt(2).performClick();
        assertEquals(slot, ((TextView) shop.findViewById(R.id.tv_delivery_time)).getText().toString());
        ((TextView) shop.findViewById(R.id.et_note)).setText("少放辣");
        int before = orders("1").size();
        // Alipay with points is cancelled; cash on delivery then stores its own amount, and the points come back
        Map<String, Object> user = AppTestSupport.rows("users", "userid", "1").get(0);
        shop.findViewById(R.id.switch_view).performClick();
        // Turning on points lowers the amount to pay from 40.00 to 35.00.
        assertTrue(AppTestSupport.texts(shop).contains("实付 ¥35.00"));
        assertEquals("用户中途取消支付操作", toastAfter(() -> shop.findViewById(R.id.tv_confirm).performClick()));
        // user is the live stored row, and integral is a Long: 0 after the cancelled payment and
        // 500 after the order.
        assertEquals(0L, user.get("integral"));
        shop.findViewById(R.id.lin_delivery).performClick();
        tapDialog(R.id.tv_positive);
        // With cash on delivery the confirmation shows the full 45.00.
        assertTrue(AppTestSupport.texts(shop).contains("实付 ¥45.00"));
        shop.findViewById(R.id.tv_confirm).performClick();

        assertTrue(AppTestSupport.idleUntil(() -> frag(shop, BuySuccessFrag.class) != null, 5000));
        assertTrue(AppTestSupport.texts(shop).contains("恭喜您，购买成功！本次购物获得45积分"));
        assertEquals(before + 1, orders("1").size());
        Map<String, Object> o = orders("1").get(before);
        // pay_time is empty here, while an unpaid online order in the next test stores need_pay.
        assertEquals(Arrays.asList("OUTLINEPAY", "0", "", "45.00", "0", "少放辣"), Arrays.asList(o.get("pay_type"), o.get("order_status"), o.get("pay_time"),
                o.get("need_to_paid"), o.get("use_integral"), o.get("remark")));
        assertEquals(500L, user.get("integral"));
        assertTrue(o.get("goods_list").toString().contains("attribute_name=大份"));
        // Both times are strings of seconds. The gap must be 3600 ± 60, so the third slot is about
        // an hour after ordering.
        long ahead = Long.parseLong((String) o.get("delivery_time")) - Long.parseLong((String) o.get("add_time"));
        assertTrue(String.valueOf(ahead), Math.abs(ahead - 3600) < 60);
    }

    @Test
    public void cartKeepsLimitsAttributesAndSendPrice() throws Exception {
        ShopActivity shop = openShop("13800000001", "老街面馆", "红烧牛肉面");
        category(shop, "小吃");
        plus(shop, "卤蛋", 2);
        // Two eggs is the limit, so a third press gives the limit toast.
        assertEquals("已达到最大购买量", toastAfter(() -> plus(shop, "卤蛋", 1)));
        TextView chosen = (TextView) shop.findViewById(R.id.tv_chosen);
        // With only eggs in the cart, the order is 16.00 short of the minimum, and the button
        // stays disabled.
        assertEquals("还差¥16.00起送", chosen.getText().toString());
        assertFalse(chosen.isEnabled());
        category(shop, "招牌面");
        addWithAttribute(shop, "老北京炸酱面", "小份");
        addWithAttribute(shop, "老北京炸酱面", "大份");
        // Eggs cost 2.00 each, as shown by 28.00 falling to 26.00 when one is removed. The minimum
        // is therefore 4.00 + 16.00 = 20.00, and 28.00 meets it.
        assertTrue(AppTestSupport.texts(shop).contains("共¥28.00"));
        assertTrue(chosen.isEnabled());

        // the floating cart opens the cart list: one row per goods and attribute
        View cart = null;
        // The floating cart is found among the shadow window manager's views by the count view it
        // holds; the last match wins. Its count of 4 is two eggs plus two noodles.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(shop.getWindowManager())).getViews()) if (v.findViewById(R.id.tv_current_count) != null) cart = v;
        assertEquals("4", ((TextView) cart.findViewById(R.id.tv_current_count)).getText().toString());
        cart.performClick();
        AppTestSupport.idle(200);
        ListView list = (ListView) goods(shop).findPopup(3).getContentView().findViewById(R.id.lv);
        // The list has 3 rows even though 4 items are counted: one row for the eggs and one for
        // each attribute of the same noodle.
        assertEquals(3, list.getAdapter().getCount());
        row(text(list, "卤蛋")).findViewById(R.id.tv_ic_minus).performClick();
        AppTestSupport.idle(100);
        assertTrue(AppTestSupport.texts(shop).contains("共¥26.00"));
    }

    @Test
    public void unpaidAlipayKeepsTheOrderUntilPaid() throws Exception {
        ShopActivity shop = openShop("13800000002", "川味小炒", "宫保鸡丁");
        plus(shop, "宫保鸡丁", 1);
        choose(shop);
        int before = orders("2").size();
        assertEquals("用户中途取消支付操作", toastAfter(() -> shop.findViewById(R.id.tv_confirm).performClick()));
        assertTrue(confirming(shop));
        Map<String, Object> o = orders("2").get(before);
        // The unpaid order is stored with pay_time need_pay, and the screen stays on confirmation.
        assertEquals(Arrays.asList("ALIPAY", "0", "need_pay", "22.00"), Arrays.asList(o.get("pay_type"), o.get("order_status"), o.get("pay_time"), o.get("need_to_paid")));

        // back asks to continue paying, which pays the same order
        text(shop.getWindow().getDecorView(), "←").performClick();
        AppTestSupport.idle(100);
        // The result of the next payment is set to paid, and finally resets it so later payments
        // are cancelled again.
        PayTask.setPaid(true);
        try {
            tapDialog(R.id.tv_positive);
            assertTrue(AppTestSupport.idleUntil(() -> frag(shop, BuySuccessFrag.class) != null, 5000));
        } finally {
            PayTask.setPaid(false);
        }
        // The count is still before + 1, so continuing paid the existing order instead of storing
        // a new one.
        assertEquals(before + 1, orders("2").size());
    }

    @Test
    public void ordersNeedAnAddressStockAndAnOpenShop() throws Exception {
        ShopActivity shop = openShop("13800000003", "老街面馆", "红烧牛肉面");
        plus(shop, "红烧牛肉面", 2);
        choose(shop);
        // User 3 has no delivery address, so the confirmation shows the prompt and no order is
        // stored.
        assertTrue(AppTestSupport.texts(shop).contains("还没有收货地址，请添加"));
        assertEquals("还没有收货地址，请添加", toastAfter(() -> shop.findViewById(R.id.tv_confirm).performClick()));
        assertTrue(orders("3").isEmpty());

        // the stand-in checks the stock again when the order is confirmed
        ShopActivity shop2 = openShop("13800000001", "老街面馆", "红烧牛肉面");
        plus(shop2, "红烧牛肉面", 1);
        category(shop2, "小吃");
        plus(shop2, "卤蛋", 2);
        Map<String, Object> egg = AppTestSupport.server().store.find("takeout_goods", "goods_id", "152");
        // put returns the old inventory, and finally restores it in the shared store row.
        Object stock = egg.put("inventory", "1");
        try {
            assertEquals("卤蛋库存不足", toastAfter(() -> shop2.findViewById(R.id.tv_chosen).performClick()));
            assertFalse(confirming(shop2));
        } finally {
            egg.put("inventory", stock);
        }

        ShopActivity closed = openShop("13800000001", "深夜烧烤", "羊肉串");
        assertTrue(AppTestSupport.texts(closed).contains("商家休息中，暂不接单"));
        // A closed shop shows the notice, and its rows offer no "+" view.
        assertNull(text(row(text(closed.getWindow().getDecorView(), "羊肉串")), "+"));
    }

    @Test
    public void shopListSortedAndFilteredByTheStandIn() throws Exception {
        ShopActivity shop = open("13800000001", TakeoutFrag.class);
        waitText(shop, "老街面馆");
        pick(shop, "综合排序", "起送价最低");
        // Choosing the lowest minimum order reorders the list, and the changed order is awaited
        // for up to 5000 ms.
        assertTrue(AppTestSupport.idleUntil(() -> names(shop).equals(Arrays.asList("川味小炒", "老街面馆", "深夜烧烤")), 5000));
        pick(shop, "免配送费", "支持发票");
        assertTrue(AppTestSupport.idleUntil(() -> names(shop).equals(Arrays.asList("老街面馆")), 5000));
        // a tab whose popup was shown takes a new list
        ExpandTabView header = AppTestSupport.view(shop.getWindow().getDecorView(), ExpandTabView.class);
        List<Object> sorts = new ArrayList<>(header.getExpandData()[0]);
        sorts.remove(1);
        // Removes the second entry from the first tab's list. The tab keeps its label 起送价最低 from
        // the earlier pick, but its reopened popup no longer offers it.
        header.updateData(0, sorts);
        pick(shop, "起送价最低", "配送费最低");
        assertNull(AppTestSupport.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "起送价最低"));
    }

    static void pick(ShopActivity shop, String tab, String item) throws Exception {
        text(shop.getWindow().getDecorView(), tab).performClick();
        AppTestSupport.idle(100);
        // The ListView is the parent of the item's row in the most recent popup.
        ListView lv = (ListView) row(text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item)).getParent();
        // getPositionForView gives an adapter position and getChildAt takes a child index. The two
        // agree here because the short list is laid out from its first row.
        int position = lv.getPositionForView(text(lv, item));
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    static List<String> names(ShopActivity shop) {
        List<String> out = new ArrayList<>();
        // Keeps only the three shop names, in the order they appear on screen.
        for (String t : AppTestSupport.texts(shop)) if (Arrays.asList("川味小炒", "老街面馆", "深夜烧烤").contains(t)) out.add(t);
        return out;
    }

    @Test
    public void lifeSupermarketAndLaundryFromTheServiceTab() throws Exception {
        ShopActivity market = openTile("13800000001", 2);
        row(waitText(market, "邻里便民超市")).performClick();
        waitText(market, "矿泉水550ml");
        plus(market, "矿泉水550ml", 1);
        // Water alone is 8.00 short of the supermarket's minimum order.
        assertEquals("还差¥8.00起送", ((TextView) market.findViewById(R.id.tv_chosen)).getText().toString());
        category(market, "日用品");
        plus(market, "抽纸三包装", 1);
        choose(market);
        assertTrue(AppTestSupport.texts(market).containsAll(Arrays.asList("邻里便民超市", "¥2.00", "总计 ¥13.90")));

        ServiceFrag service = openTab("13800000001", ServiceFrag.class);
        RecyclerView grid = recycler(service.getView());
        row(text(grid, "说走就走")).performClick();
        // The laundry screen is started by replaying the intent the service tab tried to start.
        ServiceActivity laundry = Robolectric.buildActivity(ServiceActivity.class, shadowOf(service.getActivity()).getNextStartedActivity()).setup().get();
        waitText(laundry, "衬衫干洗");
        assertTrue(goods(laundry) instanceof DryCleaningFrag);
        waitText(laundry, "洁净干洗店");
        waitText(laundry, "阳光花园小区会所一楼");
    }
}
