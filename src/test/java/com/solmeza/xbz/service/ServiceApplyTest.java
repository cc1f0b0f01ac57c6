/*
 * Drives the express-pickup, angel-investment and shop-application screens of the service tab and
 * checks both the toasts they show and the rows the server's store keeps afterwards. Each test
 * opens a screen with the inherited open helpers, fills views by id and taps the submit control.
 * It then reads tables such as service_express_orders by userid. A successful booking is followed
 * into the order hub the screen starts. A refused one is checked by its validation toast and by
 * the absence of any stored row for that user.
 */
package com.solmeza.xbz.service;

import static com.solmeza.xbz.AppTestSupport.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.OwnActivity;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class ServiceApplyTest extends ServiceTest {

    @Test
    public void expressPickupBookedAtDefaultAddress() throws Exception {
        ServiceActivity a = open("快递代办");
        TextView address = (TextView) a.findViewById(R.id.tv_address);
        // The default address arrives asynchronously, so the test idles up to 5000 ms until the
        // label shows it; submitting earlier could run before the address is known.
        assertTrue(AppTestSupport.idleUntil(() -> address.getText().toString().equals("阳光花园小区-1栋101"), 5000));
        a.findViewById(R.id.lin_express_company).performClick();
        // The courier is chosen from the dialog list that lin_express_company opens; tapDialog
        // waits for the label to appear before tapping it.
        tapDialog("圆通速递");
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("预约成功"));
        // A successful booking starts the order hub with OrderFrag as ultimate_jump_class and
        // s_position "2", the index checked below against the hub's current page.
        Intent orders = shadowOf(a).getNextStartedActivity();
        assertEquals(OwnActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(OrderFrag.class, orders.getSerializableExtra("ultimate_jump_class"));
        assertEquals("2", orders.getStringExtra("s_position"));
        // the order hub opens at the express records, where the booking is listed
        OwnActivity own = org.robolectric.Robolectric.buildActivity(OwnActivity.class, orders).setup().get();
        AppTestSupport.idle(300);
        com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher hub = (com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher)
                ((OrderFrag) own.getSupportFragmentManager().findFragmentByTag("OrderFrag")).getContentView();
        assertEquals(2, hub.getCurrentItem());
        assertTrue(hub.getCurrentFragment() instanceof com.solmeza.xbz.personal_center.serviceOrder.ExpressUnderTakesOrderFrag);
        // More than one booking for userid 1 can be in the store, so the last matching row is read
        // as the newest.
        List<Map<String, Object>> rows = server().store.where("service_express_orders", "userid", "1");
        Map<String, Object> order = rows.get(rows.size() - 1);
        assertEquals("圆通速递", order.get("express_name"));
        assertEquals("阳光花园小区-1栋101", order.get("address"));
        // The phone comes from the signed-in account, not from any field filled in on this screen.
        assertEquals("13800000001", order.get("phone"));
    }

    @Test
    public void expressNeedsCourierAndAddress() throws Exception {
        // 13800000003 has no default address
        ServiceActivity a = open("13800000003", "快递代办");
        // Idling lets the address request finish, so the later missing-address toast reflects an
        // account with no address rather than a reply still pending.
        AppTestSupport.idle(500);
        a.findViewById(R.id.btn_submit).performClick();
        // With nothing picked, the courier check fires first; the address check is reached only
        // once a courier is set.
        assertTrue(toasted("请选择快递公司"));
        a.findViewById(R.id.lin_express_company).performClick();
        tapDialog("顺丰速运");
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("还没有收货地址，请添加"));
        // Neither refused submit may create an order; the account signed in with the number ending
        // 0003 is userid 3.
        assertTrue(server().store.where("service_express_orders", "userid", "3").isEmpty());
    }

    @Test
    public void angelInvestmentAndShopApplicationsAreKept() throws Exception {
        ServiceActivity a = open("天使投资");
        type(a, R.id.et_name, "张三");
        type(a, R.id.et_phone_num, "13800000001");
        type(a, R.id.et_money_num, "50000");
        type(a, R.id.et_people_num, "3");
        type(a, R.id.et_demand, "社区便利店");
        a.findViewById(R.id.tv_apply_for).performClick();
        // A successful application finishes the screen, so waiting for isFinishing shows that the
        // request went through before the store is read.
        assertTrue(AppTestSupport.idleUntil(a::isFinishing, 5000));
        assertTrue(toasted("申请成功!"));
        Map<String, Object> invest = server().store.find("service_investments", "userid", "1");
        // The amount typed into et_money_num is kept as the string "50000" in apply_fee and the
        // demand in text; the people count is not checked.
        assertEquals("50000", invest.get("apply_fee"));
        assertEquals("社区便利店", invest.get("text"));

        a = open("申请开店");
        type(a, R.id.et_name, "张三");
        type(a, R.id.et_phone_num, "13800000001");
        type(a, R.id.et_mailbox, "zhangsan@example.com");
        type(a, R.id.et_address, "阳光花园底商5号");
        a.findViewById(R.id.tv_apply_for).performClick();
        ServiceActivity shop = a;
        assertTrue(AppTestSupport.idleUntil(shop::isFinishing, 5000));
        // find returns the one application row for userid 1, whose mail and address fields hold
        // the mailbox and address typed on the form.
        Map<String, Object> apply = server().store.find("service_shop_applies", "userid", "1");
        assertEquals("zhangsan@example.com", apply.get("mail"));
        assertEquals("阳光花园底商5号", apply.get("address"));
    }

    @Test
    public void applicationsCheckTheirFields() throws Exception {
        ServiceActivity a = open("13800000002", "天使投资");
        type(a, R.id.et_name, "李四");
        type(a, R.id.et_phone_num, "13800000002");
        a.findViewById(R.id.tv_apply_for).performClick();
        // The amount field was left empty, so the amount check is the rule that fails.
        assertTrue(toasted("请输入金额!"));

        a = open("13800000002", "申请开店");
        type(a, R.id.et_name, "李四");
        type(a, R.id.et_phone_num, "13800000002");
        // This mailbox is refused by the screen's mailbox rule even though every other field is
        // filled.
        type(a, R.id.et_mailbox, "lisi@example");
        type(a, R.id.et_address, "阳光花园底商5号");
        a.findViewById(R.id.tv_apply_for).performClick();
        assertTrue(toasted("请输入有效的邮箱!"));
        // Idling gives any request a refused submit might have sent time to land, so the empty
        // checks below mean something.
        AppTestSupport.idle(300);
        assertTrue(server().store.where("service_investments", "userid", "2").isEmpty());
        assertTrue(server().store.where("service_shop_applies", "userid", "2").isEmpty());
    }

    /**
     * Sets the EditText with this id directly, with no key events.
     */
    private static void type(ServiceActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static server.StubServer server() throws Exception {
        return AppTestSupport.server();
    }
}
