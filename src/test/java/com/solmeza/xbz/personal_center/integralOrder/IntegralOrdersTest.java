/*
 * Adds a status-1 points order for seed user 1 and checks that it is listed on the hub's first
 * page. It then checks the seed's completed points order on the second page and opens the added
 * order's detail. The detail must show the order number, the 300-point total and the address text
 * that the server resolves from address_id 1.
 */
package com.solmeza.xbz.personal_center.integralOrder;

import static com.solmeza.xbz.personal_center.Orders.row;

import android.view.View;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.Orders;
import com.solmeza.xbz.personal_center.OwnActivity;
import org.junit.Test;

public class IntegralOrdersTest extends AppTest {

    @Test
    public void pointsOrdersListByStateAndShowDetail() throws Exception {
        // Unlike the other fields, add_time is stored as a long rather than a string.
        Orders.add("shop_integral_orders", row("userid", "1", "id", "9401", "order_sn", "I9401", "order_status", "1", "integral_goods", "1",
                "title", "不锈钢保温杯", "number", "1", "address_id", "1", "total_integral", "300", "cdkey", "", "remark", "", "add_time", 1700000000L));
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_integral_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        View spending = hub.getFragmentAtPosition(0).getView();
        Orders.waitText(spending, "不锈钢保温杯");
        hub.setCurrentItem(1);
        // the seed user's completed points order
        Orders.waitText(hub.getFragmentAtPosition(1).getView(), "纯棉毛巾");
        // spending still holds the first page's view, so the new order's row is clicked there even
        // though the hub has moved to page 1.
        Orders.firstRow(spending).performClick();
        View detail = Orders.frag(own, "IntegralOrderDetailFrag").getView();
        Orders.waitText(detail, "I9401");
        Orders.waitText(detail, "300 积分");
        Orders.waitText(detail, "阳光花园小区-1栋101");
    }
}
