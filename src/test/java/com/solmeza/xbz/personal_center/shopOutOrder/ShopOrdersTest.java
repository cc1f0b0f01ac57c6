/*
 * Tests for the ordinary shop-orders hub: unpaid orders on page 0, paid on page 1 and completed on
 * page 2. order adds a shop_orders row for user 1 with a single goods line of quantity 2 and
 * returns the live map, which tests poll to see what the app wrote. The class runs with AppTest's
 * InstantScroller shadow. The tests cover a cancelled payment, deleting an order, a refund with a
 * required reason, a review with a photo, and a review whose text was erased.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import static com.solmeza.xbz.personal_center.Orders.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.alipay.sdk.app.PayTask;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTest;
import static com.solmeza.xbz.AppTestSupport.server;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.Orders;
import com.solmeza.xbz.personal_center.OwnActivity;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@org.robolectric.annotation.Config(shadows = AppTest.InstantScroller.class)
public class ShopOrdersTest extends AppTest {

    /** A shop_orders row as the shop's checkout stores it. */
    static Map<String, Object> order(String id, String status, String goods, String price) throws Exception {
        // Every amount field takes price unchanged even though goods_number is 2, so the list
        // total is the sum of prices; order_list_id is "L" plus id and order_sn is "S" plus id.
        return Orders.add("shop_orders", row("order_id", id, "order_list_id", "L" + id, "order_sn", "S" + id, "userid", "1", "shop_id", "7",
                "shop_name", "阳光便利店", "shop_logo", "/img/shop.png", "goods_list", Arrays.asList(row("goods_id", "42", "goods_name", goods,
                        "goods_number", "2", "goods_price", price, "home_img", "/img/goods.png")), "goods_amount", price, "delivery_price", "0.00",
                "order_amount", price, "use_integral", "0", "integral_money", "0.00", "need_to_paid", price, "pay_type", "ALIPAY",
                "order_status", status, "address", row("id", "1", "address", "阳光花园小区-1栋101"), "remark", "", "add_time", 1700000000L, "is_comment", "0"));
    }

    @Test
    public void unpaidOrderPaysCancelledThenDeletesAndPaidOrderIsRefunded() throws Exception {
        Map<String, Object> unpaid = order("9101", "0", "鲜牛奶", "31.00");
        Map<String, Object> sameList = order("9104", "0", "洗衣液", "28.00");
        // Moving order 9104 into list L9101 groups both unpaid orders under one order number, each
        // with its own shop name.
        sameList.put("order_list_id", "L9101");
        sameList.put("shop_name", "邻里便利店");
        Map<String, Object> paid = order("9102", "1", "苹果", "12.50");
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_ordinary_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        View page = hub.getFragmentAtPosition(0).getView();
        Orders.waitText(page, "订单号：L9101");
        // The shown total is 31.00 + 28.00 = 59.00, summed over the two orders that share list
        // L9101.
        Orders.waitText(page, "¥ 59.00");
        AppTestSupport.rowOnScreen(own, "鲜牛奶");
        AppTestSupport.rowOnScreen(own, "洗衣液");

        // Paying ends with the cancelled-payment toast, and order 9101 stays at status "0".
        Orders.waitText(page, "付款").performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("0", unpaid.get("order_status"));

        // The delete is confirmed through the dialog's positive button; the list number disappears
        // and order 9101 can no longer be found in the store.
        Orders.waitText(page, "删除订单").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(page).indexOf("订单号：L9101") < 0, 5000));
        assertNull(AppTestSupport.server().store.find("shop_orders", "order_id", "9101"));

        hub.setCurrentItem(1);
        View spending = hub.getFragmentAtPosition(1).getView();
        Orders.waitText(spending, "苹果");
        Orders.waitText(spending, "申请退款").performClick();
        AppTestSupport.idle(200);
        own.findViewById(R.id.tv_apply_refund).performClick();
        // Submitting the refund without a reason is refused with a toast.
        assertTrue(AppTestSupport.idleUntil(() -> "请选择退款原因".equals(ShadowToast.getTextOfLatestToast()), 3000));
        own.findViewById(R.id.rl_bought_wrong).performClick();
        own.findViewById(R.id.tv_apply_refund).performClick();
        // Once a reason is chosen, the status becomes "4", refund_apply holds the reason text and
        // the order leaves the paid page.
        assertTrue(AppTestSupport.idleUntil(() -> "4".equals(paid.get("order_status")), 5000));
        assertEquals("买错了", paid.get("refund_apply"));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(spending).indexOf("苹果") < 0, 3000));
    }

    /** The seed user's completed, not yet reviewed order. */
    @Test
    public void completedOrderShowsDetailAndTakesReviewWithPhoto() throws Exception {
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_ordinary_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        hub.setCurrentItem(2);
        View page = hub.getFragmentAtPosition(2).getView();
        Orders.waitText(page, "海南香蕉");
        Orders.firstRow(page).performClick();
        View detail = Orders.frag(own, "OrderDetailFrag").getView();
        // The detail shows the seeded order number, the payment type and the address.
        Orders.waitText(detail, "20261120301");
        Orders.waitText(detail, "支付宝");
        Orders.waitText(detail, "阳光花园小区-1栋101");
        own.onBackPressed();
        AppTestSupport.idle(200);

        Orders.waitText(page, "评价").performClick();
        // The review screen is searched from the window's decor view, because it is not inside the
        // list page.
        View review = Orders.waitText(own.getWindow().getDecorView(), "发表评论");
        Orders.waitText(own.getWindow().getDecorView(), "¥ 12.50");
        review.performClick();
        // A submit before any rating is given is refused with a toast.
        assertTrue(AppTestSupport.idleUntil(() -> "给个心吧!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        ((android.widget.RatingBar) own.findViewById(R.id.rating)).setRating(4);
        ((android.widget.EditText) own.findViewById(R.id.et_review)).setText("很新鲜");
        // The photo is added through the picture dialog's album option, and pickPhoto answers the
        // album; the grid must then hold exactly one item.
        own.findViewById(R.id.tv_ic_picture).performClick();
        AppTestSupport.idle(200);
        AppTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        AppTestSupport.pickPhoto(own);
        assertTrue(AppTestSupport.idleUntil(() -> ((android.widget.GridView) own.findViewById(R.id.gv)).getCount() == 1, 5000));
        review.performClick();
        server.Store store = server().store;
        // The saved comment must carry the typed text and exactly one image.
        assertTrue(AppTestSupport.idleUntil(() -> store.list("shop_comments").stream()
                .anyMatch(c -> "很新鲜".equals(c.get("content")) && ((java.util.List<?>) c.get("images")).size() == 1), 5000));
    }

    /** A review typed and then erased goes out empty, not as the text typed before. */
    @Test
    public void erasedReviewIsSentEmpty() throws Exception {
        // Status "2" puts this order on the completed page; the finally block removes it and its
        // comments again so later tests start without them.
        Map<String, Object> done = order("9105", "2", "鲜牛奶", "31.00");
        try {
            OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_ordinary_order);
            ViewPagerSwitcher hub = Orders.hub(own);
            hub.setCurrentItem(2);
            View row = Orders.waitText(hub.getFragmentAtPosition(2).getView(), "鲜牛奶");
            while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
            // The loop above climbs from the goods text to the RecyclerView's direct child, so the
            // review button is searched only within this order's row and not in the seeded
            // completed order.
            Orders.waitText(row, "评价").performClick();
            View review = Orders.waitText(own.getWindow().getDecorView(), "发表评论");
            Orders.waitText(own.getWindow().getDecorView(), "¥ 31.00");
            ((android.widget.RatingBar) own.findViewById(R.id.rating)).setRating(4);
            ((android.widget.EditText) own.findViewById(R.id.et_review)).setText("太贵了");
            ((android.widget.EditText) own.findViewById(R.id.et_review)).setText("");
            // The text was typed and then cleared, so the comment must be sent with empty content,
            // and is_comment turns "1".
            review.performClick();
            assertTrue(AppTestSupport.idleUntil(() -> "1".equals(done.get("is_comment")), 5000));
            assertEquals("", server().store.find("shop_comments", "order_id", "9105").get("content"));
        } finally {
            synchronized (server().store) {
                server().store.list("shop_orders").remove(done);
                server().store.list("shop_comments").removeIf(c -> "9105".equals(String.valueOf(c.get("order_id"))));
            }
        }
    }
}
