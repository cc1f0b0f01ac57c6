package com.solmeza.xbz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import org.robolectric.RuntimeEnvironment;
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
        AppTestSupport.idleUntil(() -> welcome.findViewById(android.R.id.content) != null, 100);
        ImageView splash = (ImageView) ((android.view.ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        // the stand-in's start image (160x120) replaces the local splash picture
        assertTrue(AppTestSupport.idleUntil(() -> ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth() == 160, 3000));
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag("GuidanceFrag"));
        assertTrue(AppTestSupport.idleUntil(() -> welcome.getSupportFragmentManager().findFragmentByTag("GuidanceFrag") != null, 3000));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void laterRunWithoutSessionOpensLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ui_display", Context.MODE_PRIVATE)
                .edit().putInt("i_guidance", 1).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 6000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppTestSupport.idle(300);
        assertNotNull(login.findViewById(R.id.btn_login));
    }
}
