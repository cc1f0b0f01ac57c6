/*
 * Checks the two jumps a host registers in UltimateOptions. startSingleAct opens the registered
 * fragment in a new SingleActivity, whose back arrow then closes it. startMainEntryAct starts the
 * registered entry activity, finishes the current host and empties the stored session id. The
 * option fields are static, so reset() nulls them after the test.
 */
package com.bellebex.ultimatefram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.xbz.AppTestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A host app names its sign-in fragment and entry activity in UltimateOptions; any screen can jump to them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SingleActivityTest {

    /**
     * An empty subclass whose class name identifies the entry activity in the started intent.
     */
    public static class EntryActivity extends SingleActivity {
    }

    /**
     * Returns 0 as its layout and only sets a bar title; the test looks for that title among the
     * screen's texts.
     */
    public static class SignInFrag extends UltimateFragment {
        @Override
        public int setContentView() {
            return 0;
        }

        @Override
        public void initView() {
            setFlexTitle("登录");
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
        }
    }

    /**
     * Shares the sign-in fragment's behaviour but has its own class, so it acts as an ordinary
     * screen that triggers the jumps.
     */
    public static class OrdersFrag extends SignInFrag {
    }

    @After
    public void reset() throws Exception {
        // The static options would otherwise carry over into later tests in the same process.
        UltimateOptions.singleFragClass = null;
        UltimateOptions.entryActClass = null;
        AppTestSupport.resetProcess();
    }

    @Test
    public void aScreenJumpsToTheSingleFragmentAndBackToTheEntry() {
        UltimateOptions.setOnStartSingleClass(SignInFrag.class);
        UltimateOptions.setOnStartEntryActClass(EntryActivity.class);
        SingleActivity host = Robolectric.buildActivity(SingleActivity.class).setup().get();
        OrdersFrag orders = new OrdersFrag();
        // The fragment transaction and first layout run only after the main looper is idled on the
        // next line.
        host.startFragment(orders);
        shadowOf(Looper.getMainLooper()).idle();

        // e.g. the session ran out: the sign-in fragment opens in a SingleActivity of its own
        orders.startSingleAct();
        Intent jump = shadowOf(host).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), jump.getComponent().getClassName());
        SingleActivity single = Robolectric.buildActivity(SingleActivity.class, jump).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The hosted fragment is found under its simple class name as the tag.
        SignInFrag signIn = (SignInFrag) single.getSupportFragmentManager().findFragmentByTag("SignInFrag");
        assertTrue(signIn.isVisible());
        assertTrue(AppTestSupport.texts(single).contains("登录"));
        // opened as a jump, its back arrow closes the activity
        signIn.onLeftClickListener();
        assertTrue(single.isFinishing());

        // signing out: the session is dropped, every screen closes and the entry activity starts
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id"}, new Object[]{"abc"});
        orders.startMainEntryAct();
        assertEquals(EntryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
        // After the jump, the session id reads back as an empty string.
        assertEquals("", orders.getPreference("app_info", "s_sess_id").get("s_sess_id"));
    }
}
