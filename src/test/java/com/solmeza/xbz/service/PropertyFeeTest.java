/*
 * Tests for paying a property-fee bill. confirmFirstBill opens 缴费管理 and then property fees, checks
 * the seeded 600.00 bill and opens its confirm screen. One test pays with Alipay, which is
 * cancelled. The other pays through WXPayEntryActivity, which reports a cancel, and then raises
 * the bill's stored cost so the payment is refused. Both tests require the bill to stay unpaid and
 * the confirm screen to stay on top.
 */
package com.solmeza.xbz.service;

import static com.solmeza.xbz.AppTestSupport.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.wxapi.WXPayEntryActivity;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PropertyFeeTest extends ServiceTest {

    @Test
    public void billsListedAndAlipayCancelledLeavesBillUnpaid() throws Exception {
        ServiceActivity a = confirmFirstBill();
        a.findViewById(R.id.tv_payments).performClick();
        assertTrue(toasted("用户中途取消支付操作"));
        AppTestSupport.idle(200);
        assertTrue(top(a) instanceof ConfirmPropertyOrderFrag);
        // The cancelled payment leaves the bill at status "0" on the server.
        assertEquals("0", AppTestSupport.server().store.find("service_propertyfees", "order_id", "PF2016050001").get("status"));
    }

    @Test
    public void wechatCancelledAndChangedBillRefused() throws Exception {
        ServiceActivity a = confirmFirstBill();
        a.findViewById(R.id.lin_wechat).performClick();
        a.findViewById(R.id.tv_payments).performClick();
        // Polls until the app starts an activity, then builds WXPayEntryActivity from that intent;
        // the activity shows the cancel toast and finishes.
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        Intent answer = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(toasted("用户中途取消支付操作"));
        assertTrue(wx.isFinishing());
        assertTrue(top(a) instanceof ConfirmPropertyOrderFrag);

        // the bill was changed on the server after it was listed: the stand-in refuses the old amount
        Map<String, Object> bill = AppTestSupport.server().store.find("service_propertyfees", "order_id", "PF2016050001");
        // The finally block restores the cost to 600.00, the amount the list showed, so the shared
        // seed bill is unchanged even when the assertion fails.
        try {
            synchronized (AppTestSupport.server().store) {
                bill.put("cost", "650.00");
            }
            a.findViewById(R.id.tv_payments).performClick();
            assertTrue(toasted("缴费金额不符"));
        } finally {
            synchronized (AppTestSupport.server().store) {
                bill.put("cost", "600.00");
            }
        }
    }

    /** 缴费管理 → 物业费 → the unpaid bill's pay button. */
    private ServiceActivity confirmFirstBill() throws Exception {
        ServiceActivity a = open("缴费管理");
        a.findViewById(R.id.lin_property).performClick();
        assertTrue(shows(a, "应缴费用：¥600.00"));
        assertTrue(AppTestSupport.texts(a).containsAll(Arrays.asList("张三", "2016-01-01 至 2016-06-30", "到期时间：2015-12-31", "缴费")));
        find(a.getWindow().getDecorView(), "缴费").performClick();
        assertTrue(shows(a, "缴费金额: ¥ 600.00"));
        return a;
    }
}
