/*
 * Covers MainActivity's bottom tabs, the press-Back-twice exit, and push handling; each test signs
 * a user in through AppTestSupport before building the activity. The exit test installs a
 * SecurityManager whose checkExit throws. That way the process exit on the second Back surfaces as
 * an exception instead of ending the test JVM, and the previous manager is restored in finally.
 * The push test reads the token from preferences and waits until the server's user record receives
 * it.
 */
package com.solmeza.xbz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.neighbor.SocialFrag1;
import com.solmeza.xbz.personal_center.OwnFrag;
import com.solmeza.xbz.service.ServiceFrag;
import com.solmeza.xbz.shopping.ShoppingFrag;
import com.tencent.android.tpush.XGPushBaseReceiver;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void tabsSwitchByTappingAndBackTwiceExits() throws Exception {
        AppTestSupport.signIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle(300);
        // The tab switcher is the first child of the content view; tab looks up its navigation
        // text views by label.
        ViewPagerSwitcher switcher = (ViewPagerSwitcher) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(main.getCurrentFrag() instanceof ShoppingFrag);
        // Parallel arrays: the i-th label must select the i-th fragment. The list starts away from
        // ShoppingFrag and ends on it, so every tap is a real switch.
        String[] labels = {"服务", "邻里", "我的", "购物"};
        Class<?>[] tabs = {ServiceFrag.class, SocialFrag1.class, OwnFrag.class, ShoppingFrag.class};
        for (int i = 0; i < labels.length; i++) {
            ((View) tab(switcher, labels[i]).getParent()).performClick();
            AppTestSupport.idle(100);
            assertEquals(tabs[i], main.getCurrentFrag().getClass());
        }

        // The first Back only shows a toast and keeps the activity open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle(100);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so the swap itself and other permission checks pass; only
        // exit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the status so the catch below can assert that the exit code
                // is 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second Back did not try to exit.
            fail("the second Back ends the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity is also finishing after the second Back.
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the navigation TextView whose text equals label, failing the test with an
     * AssertionError if none does.
     */
    private static android.widget.TextView tab(ViewPagerSwitcher switcher, String label) {
        for (android.widget.TextView tv : switcher.getNavigationViewList()) {
            if (label.equals(tv.getText().toString())) return tv;
        }
        throw new AssertionError("no tab " + label);
    }

    @Test
    public void pushTokenReachesServerAndPushedMessageIsShown() throws Exception {
        // The push token must already be stored under "xg_info" before anyone signs in.
        String token = (String) UltimatePreferenceHelper.get("xg_info", "s_xg_token").get("s_xg_token");
        assertFalse(token.isEmpty());
        Map<String, Object> user = AppTestSupport.signIn("13800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls for up to 3 s the user map returned by signIn until its device_token equals the
        // stored token.
        assertTrue(AppTestSupport.idleUntil(() -> token.equals(user.get("device_token")), 3000));
        assertEquals("android", user.get("device_type"));

        // Broadcasting the push receiver's message action with title, content and custom_content
        // makes the app toast the message's text form, checked word for word below.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("title", "物业通知").putExtra("content", "明天停水").putExtra("custom_content", "{\"key\":\"notice\"}"));
        AppTestSupport.idle(100);
        assertEquals("收到消息:XGPushTextMessage [title=物业通知, content=明天停水, customContent={\"key\":\"notice\"}]",
                ShadowToast.getTextOfLatestToast());
    }
}
