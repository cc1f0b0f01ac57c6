/*
 * Drives registration end to end through LoginActivity under Robolectric, checking both what the
 * screens show and what the test server stores. openRegisterForm opens the second registration
 * step. It taps the register link, waits for the community list, ticks the agreement and picks a
 * community. The tests then type into that step's fields by view id. fillProfile fills the profile
 * step and is also used by SessionEndTest, so it expects RegisterThirdFrag to be on screen
 * already. The verification code is read straight from the server's "codes" object, so it exists
 * only after the send-code button has been tapped for that number.
 */
package com.solmeza.xbz.loginRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solmeza.xbz.AppTestSupport.find;
import static com.solmeza.xbz.AppTestSupport.pickPhoto;
import static com.solmeza.xbz.AppTestSupport.toasted;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTest {

    /** On the profile screen: types the nickname and picks a portrait from the album. */
    static void fillProfile(Activity act, String nickname) throws Exception {
        ((EditText) act.findViewById(R.id.et_nickname)).setText(nickname);
        // Tapping the portrait opens a chooser dialog; idling 200 ms lets it show, so
        // getLatestDialog returns this dialog and not an older one.
        act.findViewById(R.id.iv_choose_image).performClick();
        AppTestSupport.idle(200);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // Pops the album activity the chooser started off the started-activity queue, so a later
        // nextStarted check in the caller sees only what follows.
        shadowOf(act).getNextStartedActivity();
        pickPhoto(act);
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * Returns the LoginActivity with RegisterSecondFrag attached, waiting up to 5 s for the
     * community list the server supplies.
     */
    private static LoginActivity openRegisterForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // The agreement box must be ticked before a community is tapped, or the tap is refused, as
        // formRulesKeepUserOnForm shows; the label's parent row is what takes the click.
        assertTrue(AppTestSupport.idleUntil(() -> find(login.getWindow().getDecorView(), "翠湖苑小区") != null, 5000));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        ((View) find(login.getWindow().getDecorView(), "翠湖苑小区").getParent()).performClick();
        // The extra 100 ms idle after the fragment attaches lets its views be laid out before
        // callers look them up by id.
        assertTrue(AppTestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("RegisterSecondFrag") != null, 2000));
        AppTestSupport.idle(100);
        return login;
    }

    /**
     * Registers a new number, sets up the profile, checks the stored user, then proves the chosen
     * password signs in from a fresh LoginActivity.
     */
    @Test
    public void registerSetsUpProfileThenSignsIn() throws Exception {
        LoginActivity login = openRegisterForm();
        type(login, R.id.et_phone_num, "13900000007");
        login.findViewById(R.id.btn_get_verificationCode).performClick();
        assertTrue(toasted("验证码已发送至您的手机"));
        // The code the server generated for this number is typed back, so the code check on the
        // next tap passes.
        type(login, R.id.et_verifiCode, (String) AppTestSupport.server().store.object("codes").get("13900000007"));
        type(login, R.id.et_password_first, "abc123");
        type(login, R.id.et_password_again, "abc123");
        login.findViewById(R.id.btn_next).performClick();
        // RegisterThirdFrag is the profile step that fillProfile fills.
        assertTrue(AppTestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("RegisterThirdFrag") != null, 5000));
        AppTestSupport.idle(100);

        fillProfile(login, "王五");
        login.findViewById(R.id.btn_homePager).performClick();
        assertEquals(MainActivity.class.getName(), LoginFragTest.nextStarted(login).getComponent().getClassName());
        Map<String, Object> user = AppTestSupport.server().store.find("users", "mobile", "13900000007");
        assertEquals("王五", user.get("nickname"));
        // The community tapped in openRegisterForm is stored as zone_id "2", and the uploaded
        // portrait as a path under /upload/.
        assertEquals("2", user.get("zone_id"));
        assertTrue(String.valueOf(user.get("photo")).startsWith("/upload/"));

        // A new activity shows the account works with its password, not only within the session
        // made at registration.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginFragTest.signInAs(again, "13900000007", "abc123");
        assertEquals(MainActivity.class.getName(), LoginFragTest.nextStarted(again).getComponent().getClassName());
    }

    /**
     * Each broken rule must show a toast and leave the user on the form, with no user record
     * created.
     */
    @Test
    public void formRulesKeepUserOnForm() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.tv_register).performClick();
        // The agreement box is left unticked here, so the community tap only toasts and
        // RegisterSecondFrag never attaches.
        assertTrue(AppTestSupport.idleUntil(() -> find(first.getWindow().getDecorView(), "阳光花园小区") != null, 5000));
        ((View) find(first.getWindow().getDecorView(), "阳光花园小区").getParent()).performClick();
        assertTrue(toasted("请先阅读并同意用户协议"));
        assertNull(first.getSupportFragmentManager().findFragmentByTag("RegisterSecondFrag"));

        LoginActivity login = openRegisterForm();
        // Order matters: an empty number, then a number already registered, then a new one that
        // does get a code.
        login.findViewById(R.id.btn_get_verificationCode).performClick();
        assertTrue(toasted("请填写手机号"));
        type(login, R.id.et_phone_num, "13800000001");
        login.findViewById(R.id.btn_get_verificationCode).performClick();
        assertTrue(toasted("该手机号已注册"));
        type(login, R.id.et_phone_num, "13900000008");
        login.findViewById(R.id.btn_get_verificationCode).performClick();
        assertTrue(toasted("验证码已发送至您的手机"));
        String code = (String) AppTestSupport.server().store.object("codes").get("13900000008");
        // Types a code certain to differ from the stored one: 111111 if the stored code is 000000,
        // otherwise 000000.
        type(login, R.id.et_verifiCode, code.equals("000000") ? "111111" : "000000");
        type(login, R.id.et_password_first, "abc123");
        // The password mismatch is reported before the wrong code, so the code check is reached
        // only after the second password is fixed.
        type(login, R.id.et_password_again, "abc124");
        login.findViewById(R.id.btn_next).performClick();
        assertTrue(toasted("两次输入的密码不一致"));
        type(login, R.id.et_password_again, "abc123");
        login.findViewById(R.id.btn_next).performClick();
        assertTrue(toasted("手机号与验证码不匹配"));
        // Idles 500 ms so any late request has finished before the test checks that no user exists
        // for 13900000008.
        AppTestSupport.idle(500);
        assertNull(AppTestSupport.server().store.find("users", "mobile", "13900000008"));
    }
}
