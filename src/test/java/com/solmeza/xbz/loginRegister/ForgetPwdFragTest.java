/*
 * Exercises the forgot-password screen opened from LoginActivity against the stub server. A
 * registered mobile gets a code, which the test reads from the server's store, and sets a new
 * password; after that the old password is refused and the new one signs in. An unregistered
 * mobile gets a toast and no stored code. The server lives for the whole JVM, so the finally block
 * puts 123456 back into the user map found at the start, for the other tests that sign in with it.
 */
package com.solmeza.xbz.loginRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * AppTest starts the server before each test and resets the process after it.
 */
public class ForgetPwdFragTest extends AppTest {

    private static void type(LoginActivity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * Waits up to 2 s for the fragment tagged ForgetPwdFrag, then 100 ms more so its views are
     * laid out before the caller types.
     */
    private static LoginActivity openForgetPwd() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("ForgetPwdFrag") != null, 2000));
        AppTestSupport.idle(100);
        return login;
    }

    @Test
    public void newPasswordSignsInAndOldOneNoLonger() throws Exception {
        Map<String, Object> user = AppTestSupport.server().store.find("users", "mobile", "13800000002");
        try {
            LoginActivity login = openForgetPwd();
            type(login, R.id.et_phone_num, "13800000002");
            login.findViewById(R.id.btn_get_verificationCode).performClick();
            assertTrue(AppTestSupport.toasted("验证码已发送至您的手机"));
            // The code is read from the server's "codes" object, keyed by mobile.
            type(login, R.id.et_verifiCode, (String) AppTestSupport.server().store.object("codes").get("13800000002"));
            type(login, R.id.et_password_first, "new456");
            type(login, R.id.et_password_again, "new456");
            login.findViewById(R.id.btn_next).performClick();
            assertTrue(AppTestSupport.toasted("密码修改成功"));
            // Passes once the fragment is either gone or already being removed.
            assertTrue(AppTestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("ForgetPwdFrag") == null
                    || login.getSupportFragmentManager().findFragmentByTag("ForgetPwdFrag").isRemoving(), 2000));

            // The sign-in helper is reused on the same activity, still showing the login form.
            LoginFragTest.signInAs(login, "13800000002", "123456");
            assertTrue(AppTestSupport.toasted("密码错误"));
            // A refused password must start nothing.
            assertNull(shadowOf(login).getNextStartedActivity());
            LoginFragTest.signInAs(login, "13800000002", "new456");
            assertEquals(MainActivity.class.getName(), LoginFragTest.nextStarted(login).getComponent().getClassName());
        } finally {
            user.put("password", "123456");
        }
    }

    @Test
    public void unregisteredNumberGetsNoCode() throws Exception {
        LoginActivity login = openForgetPwd();
        type(login, R.id.et_phone_num, "13900000009");
        login.findViewById(R.id.btn_get_verificationCode).performClick();
        assertTrue(AppTestSupport.toasted("该手机号未注册"));
        // No code is stored for an unregistered number.
        assertNull(AppTestSupport.server().store.object("codes").get("13900000009"));
    }
}
