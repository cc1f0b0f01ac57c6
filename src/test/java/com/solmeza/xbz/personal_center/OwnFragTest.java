/*
 * Checks the personal-centre hub for a fresh user: profile and zone, daily sign-in and its points,
 * the share dialog, and the screen each row opens. The other test builds a second MainActivity to
 * see that the sign-in state survives a reload and that a repeat is refused.
 */
package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.view.ShareListDialog;

@Config(qualifiers = "w360dp-h2000dp")
public class OwnFragTest extends AppTest {

    @Test
    public void hubShowsProfileSignsInSharesAndOpensRows() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("王五");
        MainActivity main = OwnScreens.hub((String) u.get("mobile"), "王五");
        // 100 is the integral newUser starts with; a sign-in adds 5, giving 105.
        AppTestSupport.waitFor(main, "100");
        AppTestSupport.waitFor(main, "阳光花园小区");
        main.findViewById(R.id.tv_sign_in).performClick();
        AppTestSupport.waitFor(main, "+5");
        AppTestSupport.waitFor(main, "105");
        AppTestSupport.waitFor(main, "已签到");
        // The store keeps integral as a Long, as newUser put it, so the expected value is 105L.
        assertEquals(105L, u.get("integral"));

        ((OwnFrag) main.getCurrentFrag()).getFlexibleBar().getRightTextView().performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareListDialog, 2000));

        int[] rows = {R.id.lin_red_picket, R.id.lin_my_data, R.id.lin_conversion_code, R.id.lin_collect, R.id.lin_zone_mgr, R.id.lin_about_us};
        Class<?>[] screens = {MyRedPicketFrag.class, MyDataFrag.class, MyConversionCodeFrag.class, CollectFrag.class, MyZoneFrag.class, AboutUsFrag.class};
        // Rows and screens are paired by index; each row's started intent carries the fragment
        // class to show under ultimate_jump_class.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i], shadowOf(main).getNextStartedActivity().getSerializableExtra("ultimate_jump_class"));
        }
        // This row opens its screen inside the main activity instead of starting another one.
        main.findViewById(R.id.lin_my_release).performClick();
        OwnScreens.top(main, MyReleaseFrag.class);
    }

    @Test
    public void signingInTwiceADayIsRefused() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("赵六");
        MainActivity main = OwnScreens.hub((String) u.get("mobile"), "赵六");
        main.findViewById(R.id.tv_sign_in).performClick();
        AppTestSupport.waitFor(main, "105");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 3 is the personal-centre tab, the same one hub selects.
        again.setCurrentItem(3);
        AppTestSupport.waitFor(again, "已签到");
        again.findViewById(R.id.tv_sign_in).performClick();
        AppTestSupport.idle(300);
        // The refusal is shown as a toast with the same text, and the integral stays at 105.
        assertEquals("已签到", ShadowToast.getTextOfLatestToast());
        assertEquals(105L, u.get("integral"));
    }
}
