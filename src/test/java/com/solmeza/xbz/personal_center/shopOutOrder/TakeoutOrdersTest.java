/*
 * Tests for the takeout-orders list and info screens. order stores a takeout_orders row for user 1
 * from shop 108, with one goods line, a remark and an address, and returns the live map. The first
 * test opens an unpaid order, cancels its payment and switches the info screen's pager to the page
 * that lists goods and the remark. The second test reorders a completed order.
 */
package com.solmeza.xbz.personal_center.shopOutOrder;

import static com.solmeza.xbz.personal_center.Orders.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.Orders;
import com.solmeza.xbz.personal_center.OwnActivity;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TakeoutOrdersTest extends AppTest {

    /** A takeout_orders row as the takeout checkout stores it. */
    static Map<String, Object> order(String id, String status, String goods) throws Exception {
        // Amounts are fixed at 25.00 whatever the goods; only id, status and goods name vary, with
        // order_list_id set to "L" plus id and order_sn to "T" plus id.
        return Orders.add("takeout_orders", row("order_id", id, "order_list_id", "L" + id, "order_sn", "T" + id, "userid", "1", "shop_id", "108",
                "shop_name", "老王面馆", "shop_logo", "/img/noodle.png", "mobile", "0571-88880000", "show_type", "2", "order_type", "1",
                "order_status", status, "pay_type", "ALIPAY", "pay_time", "need_pay", "need_to_paid", "25.00", "order_amount", "25.00",
                "shipping_fee", "3.00", "send_price", "15", "discount", row(), "bonus_money", "0", "use_integral", "0", "total_integral", "22",
                "refund_reply", "", "remark", "少放辣", "invoice_info", "", "add_time", "1700000000", "delivery_time", "1700003600", "confirm_time", "",
                "goods_list", Arrays.asList(row("goods_id", "150", "goods_name", goods, "goods_number", "2", "goods_price", "11.00", "goods_image", "/img/n.png",
                        "attribute_id", "0", "attribute_name", "大碗", "shop_cat_id", "3")), "goods_count", "1", "goods_name", goods, "is_comment", "0",
                "address_id", "1", "address_info", row("consigneename", "张三", "phone", "13800000001", "address", "阳光花园小区-1栋101")));
    }

    @Test
    public void unpaidTakeoutOrderShowsStatusAndDetailAndStaysUnpaidWhenPaymentIsCancelled() throws Exception {
        Map<String, Object> o = order("9201", "0", "牛肉拉面");
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_delivery_order);
        View list = Orders.frag(own, "TakeoutOrderFrag").getView();
        Orders.waitText(list, "牛肉拉面");
        Orders.waitText(list, "待付款");
        // The click goes to the row's lin_content child rather than the row itself, and it opens
        // TakeoutOrderInfoFrag.
        Orders.firstRow(list).findViewById(R.id.lin_content).performClick();
        View info = Orders.frag(own, "TakeoutOrderInfoFrag").getView();
        Orders.waitText(info, "订单已提交");
        Orders.waitText(info, "待支付");
        Orders.waitText(info, "立即付款").performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The cancelled payment leaves order_status at "0".
        assertEquals("0", o.get("order_status"));
        ((com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher) ((TakeoutOrderInfoFrag) Orders.frag(own, "TakeoutOrderInfoFrag")).getContentView()).setCurrentItem(1);
        // After the info fragment's content pager moves to page 1, that page must show the goods
        // name and the remark.
        Orders.waitText(info, "牛肉拉面");
        Orders.waitText(info, "少放辣");
    }

    @Test
    public void completedTakeoutOrderIsOrderedAgain() throws Exception {
        // A completed order that is already reviewed offers the reorder button, which must open
        // TakeoutShopFrag.
        order("9202", "2", "鸡蛋炒饭").put("is_comment", "1");
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_delivery_order);
        View list = Orders.frag(own, "TakeoutOrderFrag").getView();
        Orders.waitText(list, "鸡蛋炒饭");
        Orders.waitText(list, "再来一单").performClick();
        Orders.frag(own, "TakeoutShopFrag");
    }
}
