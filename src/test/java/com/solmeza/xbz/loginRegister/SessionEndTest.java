/*
 * Checks what happens when the session ends between sign-in and saving the profile.
 * profileSetupOfUser3 signs in a user whose sign-in lands on the profile step, fills it with
 * RegisterThirdFrag's fields via RegisterTest.fillProfile, and leaves the save button untapped.
 * Each test then changes the server's session state while holding the store's lock, and only then
 * taps the save button. In both cases the stored nickname stays empty, showing the profile was not
 * saved.
 */
package com.solmeza.xbz.loginRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import server.Store;

/** A session ends while the profile is set up: the stand-in answers 600 or 201 to the upload. */
public class SessionEndTest extends AppTest {

    private static LoginActivity profileSetupOfUser3() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Signing in 13800000003 opens the profile step instead of MainActivity, which the wait
        // below asserts.
        LoginFragTest.signInAs(login, "13800000003", "123456");
        assertTrue(AppTestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("RegisterThirdFrag") != null, 5000));
        AppTestSupport.idle(100);
        RegisterTest.fillProfile(login, "赵六");
        return login;
    }

    @Test
    public void signInElsewhereOpensTheSignInAgainScreen() throws Exception {
        LoginActivity login = profileSetupOfUser3();
        Store store = AppTestSupport.server().store;
        // Opening a second session for the same user makes the app's own session one that the
        // server treats as signed in on another device.
        synchronized (store) {
            store.openSession(store.find("users", "mobile", "13800000003"));
        }
        login.findViewById(R.id.btn_homePager).performClick();
        Intent next = LoginFragTest.nextStarted(login);
        assertEquals(SingleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppTestSupport.toasted("您的账号已在其他设备登录"));
        // The intent is launched by hand, as the system would, to check that it hosts LoginFrag
        // with a login button.
        SingleActivity single = Robolectric.buildActivity(SingleActivity.class, next).setup().get();
        AppTestSupport.idle(100);
        assertTrue(single.getSupportFragmentManager().findFragmentByTag("LoginFrag") != null && single.findViewById(R.id.btn_login) != null);
        assertEquals("", store.find("users", "mobile", "13800000003").get("nickname"));
    }

    @Test
    public void unknownSessionReturnsToEntryScreenSignedOut() throws Exception {
        LoginActivity login = profileSetupOfUser3();
        Store store = AppTestSupport.server().store;
        // The session id the app saved under "app_info" is removed from the server's "sessions"
        // object, so the server no longer knows it.
        synchronized (store) {
            // the stand-in no longer knows the session (expired)
            store.object("sessions").remove(UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id"));
        }
        login.findViewById(R.id.btn_homePager).performClick();
        assertEquals(LoginActivity.class.getName(), LoginFragTest.nextStarted(login).getComponent().getClassName());
        // The app starts a new LoginActivity, finishes the current one and clears the saved
        // session id to an empty string.
        assertTrue(login.isFinishing());
        assertEquals("", UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id"));
        assertEquals("", store.find("users", "mobile", "13800000003").get("nickname"));
    }
}
