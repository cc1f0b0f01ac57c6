package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.serviceOrder.GovernmentOrderFrag;
import com.solmeza.xbz.personal_center.serviceOrder.HousekeepingOrderFrag;
import com.solmeza.xbz.personal_center.serviceOrder.ServiceOrdersTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OrderFragTest extends AppTest {

    @Test
    public void serviceHubShowsEveryRecordTabAndOpensAtTheAskedTab() throws Exception {
        ServiceOrdersTest.booking("service_housekeep_appoints", "appointid", "9601", "全屋保洁");
        ServiceOrdersTest.booking("service_gov_appoints", "appointid", "9602", "办理居住证");
        OwnActivity own = Orders.openFromOwn("13800000001", R.id.lin_service_order);
        ViewPagerSwitcher hub = Orders.hub(own);
        List<String> labels = new ArrayList<>();
        for (android.widget.TextView tv : hub.getNavigationViewList()) labels.add(tv.getText().toString());
        assertEquals("[家政服务, 物业服务, 快递订单, 政务预约, 天使投资记录, 申请开店]", labels.toString());
        assertTrue(hub.getFragmentAtPosition(0) instanceof HousekeepingOrderFrag);
        Orders.waitText(hub.getFragmentAtPosition(0).getView(), "全屋保洁");

        // GuidelinesEditFrag opens the hub at 3 after a government booking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnActivity.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", OrderFrag.class)
                .putExtra("s_name", RuntimeEnvironment.getApplication().getString(R.string.text_service_order)).putExtra("s_position", 3);
        OwnActivity gov = Robolectric.buildActivity(OwnActivity.class, intent).setup().get();
        AppTestSupport.idle(100);
        ViewPagerSwitcher govHub = Orders.hub(gov);
        assertEquals(3, govHub.getCurrentItem());
        assertTrue(govHub.getCurrentFragment() instanceof GovernmentOrderFrag);
        Orders.waitText(govHub.getCurrentFragment().getView(), "办理居住证");
    }
}
