/*
 * Tests sign-in from LoginActivity against the stub server. Correct credentials start
 * MainActivity, finish the login screen and set the chat service's current user, and a later
 * WelcomeActivity then goes straight to MainActivity. Empty or wrong input shows a toast and
 * starts nothing. A user with an incomplete profile reaches the profile-setup fragment, which asks
 * for a nickname and then a portrait and saves nothing until both are given. A chat account
 * created beforehand with another password still lets sign-in reach MainActivity. signInAs and
 * nextStarted are shared with ForgetPwdFragTest.
 */
package com.solmeza.xbz.loginRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.easemob.chat.EMChatManager;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.main.WelcomeActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * AppTest starts the server before each test and resets the process after it.
 */
public class LoginFragTest extends AppTest {

    /** Types the mobile and password into the login screen and taps "登录". */
    static void signInAs(Activity login, String mobile, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Only starts the request; callers wait for its toast or its started activity.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The activity this one started next (waits for it), or null. */
    static Intent nextStarted(Activity from) throws Exception {
        // peek leaves the intent in place, so the wait can check again and again; get then removes
        // it, so the next call sees only a later start.
        AppTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void signInOpensMainAndLaterStartSkipsLogin() throws Exception {
        // Marks the guidance screen as already seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("ui_display", 0).edit().putInt("i_guidance", 1).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInAs(login, "13800000001", "123456");
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
        // MainActivity is built from the started intent so that it starts with the stored session.
        Robolectric.buildActivity(MainActivity.class, next).setup();

        // A new WelcomeActivity reads the session stored by the sign-in above.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void missingOrWrongInputStaysOnLogin() throws Exception {
        // The empty-field checks get 100 ms of idling, but wrong-password and unknown-number
        // answers come from the server, so those waits allow up to 5 s.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInAs(login, "", "123456");
        AppTestSupport.idle(100);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        signInAs(login, "13800000001", "");
        AppTestSupport.idle(100);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        signInAs(login, "13800000001", "654321");
        assertTrue(AppTestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        signInAs(login, "13900000000", "123456");
        assertTrue(AppTestSupport.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // None of the four attempts started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void incompleteProfileGoesToProfileSetupWhichNeedsNicknameAndPortrait() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInAs(login, "13800000003", "123456");
        // This mobile's sign-in leads to the fragment tagged RegisterThirdFrag.
        assertTrue(AppTestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("RegisterThirdFrag") != null, 5000));
        AppTestSupport.idle(100);
        // The nickname is checked first, then the portrait.
        login.findViewById(R.id.btn_homePager).performClick();
        assertTrue(AppTestSupport.toasted("请输入昵称"));
        ((EditText) login.findViewById(R.id.et_nickname)).setText("赵六");
        login.findViewById(R.id.btn_homePager).performClick();
        assertTrue(AppTestSupport.toasted("请添加头像"));
        AppTestSupport.idle(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        // The server still holds an empty nickname, so nothing was saved.
        assertEquals("", AppTestSupport.server().store.find("users", "mobile", "13800000003").get("nickname"));
    }

    @Test
    public void chatAccountRefusedIsMadeAgainThenSignsIn() throws Exception {
        // the chat service holds the user's account under another password than the app signs in with
        EMChatManager.getInstance().createAccount("13800000002", "old");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInAs(login, "13800000002", "123456");
        // Sign-in still reaches MainActivity, with the chat user set to this mobile.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("13800000002", EMChatManager.getInstance().getCurrentUser());
    }
}
