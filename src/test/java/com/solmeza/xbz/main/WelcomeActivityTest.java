/*
 * Checks WelcomeActivity's first-run and later-run paths. On first run, the start image from the
 * server replaces the local splash picture, then GuidanceFrag appears without any activity being
 * started. Moving to the last of four guide pages and tapping its button opens LoginActivity and
 * finishes the welcome screen. A later WelcomeActivity in the same test, with no one signed in,
 * skips guidance and opens the login screen directly.
 */
package com.solmeza.xbz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.loginRegister.LoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void firstRunShowsServerStartImageThenGuidance() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash ImageView is the first child of the content view.
        AppTestSupport.idleUntil(() -> welcome.findViewById(android.R.id.content) != null, 100);
        ImageView splash = (ImageView) ((android.view.ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        // the stand-in's start image (160x120) replaces the local splash picture
        assertTrue(AppTestSupport.idleUntil(() -> splash.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth() == 160, 3000));
        // Guidance is not shown while the start image is up; it appears within 3 s after.
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag("GuidanceFrag"));
        assertTrue(AppTestSupport.idleUntil(() -> welcome.getSupportFragmentManager().findFragmentByTag("GuidanceFrag") != null, 3000));
        // While guidance shows, nothing else has been started.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void guidanceOnceThenExperienceOpensLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Six seconds covers the start image shown before guidance appears.
        assertTrue(AppTestSupport.idleUntil(() -> welcome.getSupportFragmentManager().findFragmentByTag("GuidanceFrag") != null, 6000));
        ViewPager pages = pager(welcome.getSupportFragmentManager().findFragmentByTag("GuidanceFrag").getView());
        assertEquals(4, pages.getAdapter().getCount());
        // Jumps without animation to index 3, the last of the four pages, where the button is.
        pages.setCurrentItem(3, false);
        AppTestSupport.idle(300);
        AppTestSupport.find(pages, "立即体验").performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Building LoginActivity from the started intent checks that it opens on the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.btn_login));

        // a later start, no one signed in: no guidance, straight to the login screen
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it; the wait's result is not asserted, since the final assertion covers it.
        AppTestSupport.idleUntil(() -> shadowOf(later).peekNextStartedActivity() != null, 6000);
        assertNull(later.getSupportFragmentManager().findFragmentByTag("GuidanceFrag"));
        assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search returning the first ViewPager in v's tree, or null when there is none; a
     * view that is not a ViewGroup ends the loop at once.
     */
    private static ViewPager pager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = pager(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }
}
