/*
 * Covers group buying under Robolectric: signing up for a group that is still open, joining a
 * group that has formed and paying for it, and the server's refusals. The tests reuse
 * TakeoutTest's helpers to open screens, find rows and capture toasts. They read and edit the
 * group_orders table of AppTestSupport.server() directly, both to reset user 1's sign-up before
 * each test and to plant a sign-up made behind the screen's back. Payment goes through the PayTask
 * class, which cancels until setPaid(true) is called. The test resets that flag in a finally
 * block.
 */
package com.solmeza.xbz.shopping.groupPurchase;

import static com.solmeza.xbz.shopping.takeout.TakeoutTest.frag;
import static com.solmeza.xbz.shopping.takeout.TakeoutTest.row;
import static com.solmeza.xbz.shopping.takeout.TakeoutTest.text;
import static com.solmeza.xbz.shopping.takeout.TakeoutTest.toastAfter;
import static com.solmeza.xbz.shopping.takeout.TakeoutTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.shopping.BuySuccessFrag;
import com.solmeza.xbz.shopping.ShopActivity;
import com.solmeza.xbz.shopping.takeout.TakeoutTest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h1600dp")
public class GroupPurchaseTest extends AppTest {

    /**
     * All group_orders rows for one group, taken straight from the test server's store.
     */
    static List<Map<String, Object>> rows(String groupId) throws Exception {
        return AppTestSupport.server().store.where("group_orders", "group_id", groupId);
    }

    /**
     * User ids are compared as strings. Returns null when the user has no row in that group.
     */
    static Map<String, Object> mine(String groupId, String userid) throws Exception {
        for (Map<String, Object> o : rows(groupId)) if (o.get("userid").equals(userid)) return o;
        return null;
    }

    /**
     * Looks the view up inside the given screen's fragment, so ids that repeat on other screens
     * are not confused.
     */
    static TextView view(ShopActivity shop, Class<? extends Fragment> screen, int id) {
        return (TextView) frag(shop, screen).getView().findViewById(id);
    }

    @Test
    public void signUpThenJoinAnOpenGroupAndPay() throws Exception {
        // Starts with user 1 not signed up for group 11. When there is no such row, mine gives
        // null and remove changes nothing.
        AppTestSupport.server().store.list("group_orders").remove(mine("11", "1"));
        // The list row shows "N人已报名" and the detail shows "已有N人报名", with N being this count.
        int signed = rows("11").size();
        // Tile 3 opens the group-buying list.
        ShopActivity shop = TakeoutTest.openTile("13800000001", 3);
        row(waitText(shop, signed + "人已报名")).performClick();
        waitText(shop, "已有" + signed + "人报名");
        TextView signUp = view(shop, GroupPurchaseNotDetailsFrag.class, R.id.tv_sign_up);
        assertEquals("我要报名", signUp.getText().toString());
        signUp.performClick();
        // After signing up, the button turns into cancel and the user's row has status "1".
        assertTrue(AppTestSupport.idleUntil(() -> signUp.getText().toString().equals("取消报名"), 5000));
        assertEquals("1", mine("11", "1").get("status"));
        text(shop.getWindow().getDecorView(), "←").performClick();
        // Back on the list, the count has grown by one.
        waitText(shop, (signed + 1) + "人已报名");

        text(shop.getWindow().getDecorView(), "已成团").performClick();
        row(waitText(shop, "散养土鸡蛋，每周配送")).performClick();
        waitText(shop, "农家土鸡蛋30枚");
        waitText(shop, "¥ 32");
        view(shop, GroupPurchaseOpenDetailsFrag.class, R.id.tv_participate_now).performClick();
        waitText(shop, "确认订单");
        waitText(shop, "收货人：张三");
        // The quantity goes from 1 to 2, so the total is 2 × ¥32 = ¥64.0.
        view(shop, GroupConfirmOrderFrag.class, R.id.tv_ic_plus).performClick();
        assertEquals("¥ 64.0", view(shop, GroupConfirmOrderFrag.class, R.id.tv_settlement).getText().toString());
        TextView confirm = view(shop, GroupConfirmOrderFrag.class, R.id.tv_confirm);
        // The first payment is cancelled. The order row is still written, with status "2", two
        // items, 64.00 to pay and Alipay as the payment type.
        assertEquals("用户中途取消支付操作", toastAfter(confirm::performClick));
        Map<String, Object> o = mine("12", "1");
        assertEquals(Arrays.asList("2", "2", "64.00", "ALIPAY"), Arrays.asList(o.get("status"), o.get("buy_number"), o.get("need_to_paid"), o.get("pay_type")));
        // Makes the next payment succeed, which leads to the success screen. The flag is reset in
        // the finally block so that other tests see cancelled payments again.
        PayTask.setPaid(true);
        try {
            confirm.performClick();
            assertTrue(AppTestSupport.idleUntil(() -> frag(shop, BuySuccessFrag.class) != null, 5000));
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void signUpTwiceCancelAndNoAddressAreJudged() throws Exception {
        // The same reset as in the first test, so the screen first offers to sign up.
        AppTestSupport.server().store.list("group_orders").remove(mine("11", "1"));
        ShopActivity shop = TakeoutTest.open("13800000001", GroupPurchaseFrag.class);
        row(waitText(shop, "东北五常稻花香，新米上市")).performClick();
        waitText(shop, "五常大米10斤团购");
        // signed up meanwhile on another phone: the stand-in refuses a second sign-up
        Map<String, Object> other = new HashMap<>();
        // This row goes into the store after the detail has loaded, so the screen still offers to
        // sign up while the server already has user 1 in group 11.
        other.put("group_id", "11");
        other.put("userid", "1");
        other.put("status", "1");
        AppTestSupport.server().store.list("group_orders").add(other);
        TextView signUp = view(shop, GroupPurchaseNotDetailsFrag.class, R.id.tv_sign_up);
        // The server refuses the second sign-up with a toast, and the button keeps its sign-up
        // label.
        assertEquals("您已报名该团购", toastAfter(signUp::performClick));
        assertEquals("我要报名", signUp.getText().toString());
        text(shop.getWindow().getDecorView(), "←").performClick();
        AppTestSupport.idle(200);
        row(waitText(shop, "东北五常稻花香，新米上市")).performClick();
        // On reopening, the detail reads the planted row and offers to cancel. Cancelling removes
        // the row, so mine gives null.
        assertTrue(AppTestSupport.idleUntil(() -> frag(shop, GroupPurchaseNotDetailsFrag.class) != null, 5000));
        TextView cancel = view(shop, GroupPurchaseNotDetailsFrag.class, R.id.tv_sign_up);
        assertTrue(AppTestSupport.idleUntil(() -> cancel.getText().toString().equals("取消报名"), 5000));
        cancel.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> cancel.getText().toString().equals("我要报名"), 5000));
        assertNull(mine("11", "1"));

        // User 13800000003 has no delivery address, so confirming the order only gives the
        // add-address toast.
        ShopActivity noAddress = TakeoutTest.open("13800000003", GroupPurchaseFrag.class);
        text(noAddress.getWindow().getDecorView(), "已成团").performClick();
        row(waitText(noAddress, "散养土鸡蛋，每周配送")).performClick();
        waitText(noAddress, "农家土鸡蛋30枚");
        view(noAddress, GroupPurchaseOpenDetailsFrag.class, R.id.tv_participate_now).performClick();
        waitText(noAddress, "合计:");
        assertEquals("还没有收货地址，请添加", toastAfter(view(noAddress, GroupConfirmOrderFrag.class, R.id.tv_confirm)::performClick));
        // User 3's row in group 12 is left without a payment type, which shows that no payment was
        // started.
        assertNull(mine("12", "3").get("pay_type"));
    }
}
