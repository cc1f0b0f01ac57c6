/*
 * Tests for the service-orders hub, with property bookings on page 1 and express bookings on page
 * 2. Rows are added with Orders.add, and the returned live maps are changed or polled directly, so
 * a test can alter server state mid-flow and see what the app wrote. confirm performs the two-step
 * cancel: it taps OK on CancelOrderFrag, then taps the positive button of the dialog that follows.
 */
package com.solmeza.xbz.personal_center.serviceOrder;

import static com.solmeza.xbz.personal_center.Orders.row;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceOrdersTest extends AppTest {

    /**
     * Builds a booking for user 1 in category 21 with status 0 and del 0, keyed by idKey set to
     * id; the message is the text the list row shows, and the nested category row supplies the
     * category name.
     */
    public static Map<String, Object> booking(String table, String idKey, String id, String message) throws Exception {
        return Orders.add(table, row(idKey, id, "userid", "1", "cateid", "21", "contact_name", "张三", "mobile", "13800000001", "message", message,
                "visit_time", "1900000000", "create_time", "1700000000", "del", "0", "status", "0", "address", "阳光花园小区-1栋101",
                "category", row("cateid", "21", "cate_name", "水电维修")));
    }

    @Test
    public void bookingIsCancelledOnlyWhileCancellable() throws Exception {
        Map<String, Object> a = booking("service_property_appoints", "appoint", "9501", "厨房水管漏水");
        Map<String, Object> b = booking("service_property_appoints", "appoint", "9502", "客厅灯不亮");
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_service_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        hub.setCurrentItem(1);
        View page = hub.getFragmentAtPosition(1).getView();
        Orders.waitText(page, "厨房水管漏水");
        Orders.waitText(page, "客厅灯不亮");
        // b is set to status 1 after the list has loaded, so the row still offers cancelling but
        // the server refuses it.
        b.put("status", "1");
        // According to the assertions below, the first cancel button belongs to b: the refusal
        // toast appears and b keeps status 1.
        Orders.waitText(page, "取消订单").performClick();
        confirm(own);
        assertTrue(AppTestSupport.idleUntil(() -> "该预约已不能取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("1", b.get("status"));
        own.onBackPressed();
        AppTestSupport.idle(200);
        // The second row is child 1 of the first row's parent, and it holds booking a.
        View second = ((android.view.ViewGroup) Orders.firstRow(page).getParent()).getChildAt(1);
        Orders.waitText(second, "取消订单").performClick();
        confirm(own);
        // A successful cancel sets a's status to "2" in the store, and the success toast follows.
        assertTrue(AppTestSupport.idleUntil(() -> "2".equals(a.get("status")), 5000));
        assertTrue(AppTestSupport.idleUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    private static void confirm(OwnActivity own) throws Exception {
        Orders.frag(own, "CancelOrderFrag");
        own.findViewById(R.id.tv_ok).performClick();
        // The idle gives the confirmation dialog time to appear before ShadowDialog reads the
        // latest dialog.
        AppTestSupport.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
    }

    /** A booking the user cancels is gone from the express records, not shown as refused; the seed booking with a waybill shows its trace. */
    @Test
    public void expressBookingIsCancelledAndWaybillShowsItsTrace() throws Exception {
        // An express booking with an empty orderNum; cancelling it must set del to "1" and leave
        // status at "0", so it disappears instead of being marked refused.
        Map<String, Object> booked = Orders.add("service_express_orders", row("hairid", "9503", "userid", "1", "orderNum", "", "consigneename", "张三",
                "address", "阳光花园小区-1栋101", "phone", "13800000001", "expressid", "1", "express_name", "顺丰速运", "contact", "95338",
                "create_time", "2026-12-01 10:00", "status", "0", "del", "0"));
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_service_order);
        Orders.hub(own).setCurrentItem(2);
        AppTestSupport.inRow(own, "快递公司：顺丰速运", R.id.tv_cancel_order).performClick();
        confirm(own);
        assertTrue(AppTestSupport.idleUntil(() -> "1".equals(booked.get("del")), 5000));
        assertEquals("0", booked.get("status"));

        // Reopening the hub loads page 2 fresh after the cancel.
        own = Orders.openFromOwn("13800000001", R.id.lin_service_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        hub.setCurrentItem(2);
        View page = hub.getFragmentAtPosition(2).getView();
        Orders.waitText(page, "运单号：YT2026112001");
        // Both the cancelled booking's company line and the refused label must be absent from the
        // page.
        assertTrue(!AppTestSupport.shows(page, "快递公司：顺丰速运") && !AppTestSupport.shows(page, "已拒单"));
        Orders.waitText(page, "查看订单").performClick();
        View trace = Orders.frag(own, "ExpressQueryFrag").getView();
        Orders.waitText(trace, "圆通速递已揽件，运单号YT2026112001");
    }
}
