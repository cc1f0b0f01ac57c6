/*
 * Opens the second seed user's group-purchase orders and shows the seeded paid order G3 and its
 * detail, then asks for a refund with a chosen reason. The test keeps the server's live row map o
 * and polls it, so status "6" and the stored reason show that the request reached the store.
 */
package com.solmeza.xbz.personal_center.groupOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.Orders;
import com.solmeza.xbz.personal_center.OwnActivity;
import java.util.Map;
import org.junit.Test;

public class GroupOrdersTest extends AppTest {

    /** The seed user's paid group order. */
    @Test
    public void boughtGroupOrderShowsDetailAndIsRefunded() throws Exception {
        Map<String, Object> o = AppTestSupport.rows("group_orders", "order_sn", "G3").get(0);
        OwnActivity own = Orders.openFromOwn("13800000002", R.id.lin_group_purchase_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        // The paid order is listed on page 1 of the hub.
        hub.setCurrentItem(1);
        View page = hub.getFragmentAtPosition(1).getView();
        Orders.waitText(page, "农家土鸡蛋30枚");
        Orders.firstRow(page).performClick();
        View detail = Orders.frag(own, "OrderDetailFrag").getView();
        Orders.waitText(detail, "G3");
        Orders.waitText(detail, "¥ 64.00");
        // After going back, a short idle lets the list page show again before its refund button is
        // looked up.
        own.onBackPressed();
        AppTestSupport.idle(200);

        Orders.waitText(page, "申请退款").performClick();
        Orders.frag(own, "ApplyRefundFrag");
        own.findViewById(R.id.rl_plans_change).performClick();
        own.findViewById(R.id.tv_apply_refund).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "6".equals(o.get("status")), 5000));
        assertEquals("计划有变", o.get("refund_apply"));
    }
}
