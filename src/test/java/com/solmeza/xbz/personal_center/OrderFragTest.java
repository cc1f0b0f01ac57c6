/*
 * Seeds a housekeeping booking, opens the service-order hub from the personal centre and checks
 * the pager's tab labels in order. It also checks that the first page is HousekeepingOrderFrag and
 * that this page lists the booking.
 */
package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.serviceOrder.HousekeepingOrderFrag;
import com.solmeza.xbz.personal_center.serviceOrder.ServiceOrdersTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class OrderFragTest extends AppTest {

    @Test
    public void serviceHubShowsEveryRecordTab() throws Exception {
        ServiceOrdersTest.booking("service_housekeep_appoints", "appointid", "9601", "全屋保洁");
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_service_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        List<String> labels = new ArrayList<>();
        for (android.widget.TextView tv : hub.getNavigationViewList()) labels.add(tv.getText().toString());
        // Comparing the list's string form checks the labels and their order in one assertion.
        assertEquals("[家政服务, 物业服务, 快递订单, 政务预约, 天使投资记录, 申请开店]", labels.toString());
        assertTrue(hub.getFragmentAtPosition(0) instanceof HousekeepingOrderFrag);
        Orders.waitText(hub.getFragmentAtPosition(0).getView(), "全屋保洁");
    }
}
