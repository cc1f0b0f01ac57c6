/*
 * Drives the personal centre's collection list and its about-us pages through the real screens of
 * a fresh user, checking both what they show and what reaches the server's store. Rows are put
 * into the store under its lock before the hub opens, so the collection screen finds them on its
 * first load. The about-us screen is then reused: each page is reached by tapping its label and
 * left by the title bar's back arrow, so the next label is found again.
 */
package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

@Config(qualifiers = "w360dp-h2000dp")
public class InfoPagesTest extends AppTest {

    @Test
    public void agreementFeedbackQrCodeAndCollections() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("王五");
        synchronized (AppTestSupport.server().store) {
            // The shop id is built from the user id and the collect row repeats it, which keeps
            // the pair unique to this test's user.
            AppTestSupport.server().store.list("shop_shops").add(new HashMap<>(Map.of("id", "s" + u.get("userid"), "shop_name", "王记水果店",
                    "shop_logo", "/img/shop_wang.png", "address", "阳光花园南门", "score", "4.5", "show_type", "1")));
            AppTestSupport.server().store.list("shop_collects").add(new HashMap<>(Map.of("userid", u.get("userid"), "shop_id", "s" + u.get("userid"))));
        }
        MainActivity main = OwnScreens.hub((String) u.get("mobile"), "王五");
        AppTestSupport.waitFor(main, "1");
        OwnActivity collect = OwnScreens.open(main, R.id.lin_collect);
        OwnScreens.top(collect, CollectFrag.class);
        // The seeded shop's name appearing shows the collect row was joined to its shop row.
        AppTestSupport.waitFor(collect, "王记水果店");

        OwnActivity about = OwnScreens.open(main, R.id.lin_about_us);
        OwnScreens.top(about, AboutUsFrag.class);
        AppTestSupport.click(about, "用户协议");
        UserAgreementFrag agreement = OwnScreens.top(about, UserAgreementFrag.class);
        WebView web = AppTestSupport.view(agreement.getView(), WebView.class);
        // The agreement is loaded as data rather than from an address, so the check reads the
        // WebView's last loaded data.
        assertTrue(AppTestSupport.idleUntil(() -> Shadows.shadowOf(web).getLastLoadData() != null, 5000));
        assertTrue(Shadows.shadowOf(web).getLastLoadData().data.contains("小区公约"));
        OwnScreens.back(about);

        AppTestSupport.click(about, "二维码");
        QrCodeFrag qr = OwnScreens.top(about, QrCodeFrag.class);
        ImageView img = AppTestSupport.view(qr.getView(), ImageView.class);
        assertTrue(AppTestSupport.idleUntil(() -> img.getDrawable() != null, 5000));
        OwnScreens.back(about);

        AppTestSupport.click(about, "意见反馈");
        FeedBackFrag feedback = OwnScreens.top(about, FeedBackFrag.class);
        // Submitting with empty content must only raise a toast; the row check after it shows
        // nothing was stored.
        OwnScreens.right(about);
        assertTrue(AppTestSupport.idleUntil(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertTrue(AppTestSupport.rows("feedback", "userid", u.get("userid")).isEmpty());
        ((EditText) feedback.getView().findViewById(R.id.et_content)).setText("小区电梯经常停运");
        OwnScreens.right(about);
        assertTrue(AppTestSupport.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("小区电梯经常停运", AppTestSupport.rows("feedback", "userid", u.get("userid")).get(0).get("content"));
        // A successful submit leaves the feedback page, so the about-us page is on top again.
        OwnScreens.top(about, AboutUsFrag.class);
    }
}
