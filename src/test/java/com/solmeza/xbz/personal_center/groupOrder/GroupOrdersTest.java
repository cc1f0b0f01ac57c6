package com.solmeza.xbz.personal_center.groupOrder;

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
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;

public class GroupOrdersTest extends AppTest {

    @Test
    public void boughtGroupOrderShowsDetailAndIsRefunded() throws Exception {
        Map<String, Object> o = Orders.add("group_orders", row("id", "9301", "group_id", "12", "userid", "1", "status", "3", "create_time", "1700000200",
                "order_id", "G9301", "order_sn", "G9301", "buy_number", "2", "need_to_paid", "64.00", "pay_type", "ALIPAY", "address_id", "1",
                "title", "东北大米团购", "number_price", Arrays.asList(row("number", "10", "price", "32")), "actual_price", "32", "image_url", "/img/rice.png"));
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_group_purchase_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        hub.setCurrentItem(1);
        View page = hub.getFragmentAtPosition(1).getView();
        Orders.waitText(page, "东北大米团购");
        Orders.firstRow(page).performClick();
        View detail = Orders.frag(own, "OrderDetailFrag").getView();
        Orders.waitText(detail, "G9301");
        Orders.waitText(detail, "¥ 64.00");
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
