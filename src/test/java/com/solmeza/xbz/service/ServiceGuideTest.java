/*
 * Covers the government-guide booking, the convenience phone list, the employment articles and the
 * print page of the service tab. The guide test opens the guide text from the booking form and
 * backs out of it with popBackStackImmediate. It then books with pickTime and checks the stored
 * service_gov_appoints row. The other test checks grouped headers, a dial intent and WebView
 * content.
 */
package com.solmeza.xbz.service;

import static com.solmeza.xbz.AppTestSupport.toasted;
import static com.solmeza.xbz.service.SecondHandTest.type;
import static com.solmeza.xbz.service.ServiceBookingTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.personal_center.UserAgreementFrag;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class ServiceGuideTest extends ServiceTest {

    @Test
    public void governmentGuideShowsItsTextAndBooks() throws Exception {
        ServiceActivity a = open("政务指南");
        GovernmentGuidelinesFrag list = top(a);
        assertTrue(shows(a, "户口迁入"));
        assertTrue(header(list.adapter, 0, "户籍"));
        tapRow(list.getRecyclerView(), "居住证办理");
        // Tapping the list row opens a booking form titled with the guide's name.
        assertTrue(shows(a, "居住证办理指南"));
        // tv_content opens the guide text in a UserAgreementFrag on the back stack.
        a.findViewById(R.id.tv_content).performClick();
        AppTestSupport.idle(200);
        UserAgreementFrag guide = top(a);
        // The text arrives asynchronously, so the wait lasts until the WebView has loaded some
        // data.
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(guide.webView.getWebView()).getLastLoadData() != null, 5000));
        assertEquals("携身份证、租房合同到社区服务站办理，约15个工作日。", shadowOf(guide.webView.getWebView()).getLastLoadData().data);
        // Popping the guide page returns to the booking form, whose views the following steps use.
        a.getSupportFragmentManager().popBackStackImmediate();

        pickTime(a, true);
        type(a, R.id.et_your_need, "周末能否办理");
        a.findViewById(R.id.tv_submit_order).performClick();
        assertTrue(toasted("预约成功"));
        Intent orders = shadowOf(a).getNextStartedActivity();
        assertEquals(OwnActivity.class.getName(), orders.getComponent().getClassName());
        List<Map<String, Object>> rows = AppTestSupport.server().store.where("service_gov_appoints", "userid", "1");
        // As in the property booking, the chosen item is kept under category.cate_name.
        assertEquals("居住证办理", ((Map<?, ?>) rows.get(rows.size() - 1).get("category")).get("cate_name"));
        assertEquals("周末能否办理", rows.get(rows.size() - 1).get("message"));
    }

    @Test
    public void phonesEmploymentAndPrint() throws Exception {
        ServiceActivity a = open("便民电话");
        ConveniencePhoneFrag phones = top(a);
        assertTrue(shows(a, "社区医院"));
        assertTrue(header(phones.adapter, 0, "物业"));
        assertTrue(header(phones.adapter, 2, "生活"));
        tapRow(phones.getRecyclerView(), "维修热线");
        // Tapping a phone row starts an intent whose data is a tel: URI built from the listed
        // number.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:0755-12345672", dial.getDataString());

        a = open("就业创业");
        assertTrue(shows(a, "创业补贴申报指南"));
        tapRow(((EmploymentBusinessFrag) top(a)).getRecyclerView(), "春季招聘会");
        UserAgreementFrag job = top(a);
        assertTrue(shows(a, "春季招聘会"));
        assertEquals("<p>5月10日在社区活动中心举办，百余家企业参加。</p>", shadowOf(job.webView.getWebView()).getLastLoadData().data);

        a = open("打印");
        assertTrue(shows(a, "打印服务"));
        // Only part of the print page's HTML is checked: the per-page price.
        assertTrue(shadowOf(((PrintFrag) top(a)).webView.getWebView()).getLastLoadData().data.contains("黑白每页0.5元"));
    }
}
