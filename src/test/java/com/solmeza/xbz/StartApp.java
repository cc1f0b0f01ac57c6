/*
 * Launches the app from WelcomeActivity on a 360×640 dp xhdpi screen with the stub server running.
 * It waits up to 8 s of looper time for the splash either to start another activity or to add a
 * fragment. If an activity was started, it is built from its intent and given 1.5 s more. The
 * visible texts are then printed and the decor view is drawn into target/start.png. The
 * start.later system property pre-sets the guidance flag, as a later launch would find it, and
 * native graphics mode makes the bitmap hold real drawing.
 */
package com.solmeza.xbz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.solmeza.xbz.main.WelcomeActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app from its launcher activity with the backend
 * stand-in running, lets the splash run, prints the texts on screen and writes target/start.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app's requests need the server up before the splash runs.
        AppTestSupport.server();
        if (Boolean.getBoolean("start.later")) {
            // a later run: guidance was shown before
            RuntimeEnvironment.getApplication().getSharedPreferences("ui_display", 0).edit().putInt("i_guidance", 1).commit();
        }
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Stops waiting on whichever comes first, a started activity or an added fragment; peek
        // leaves the intent for the get below.
        AppTestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null
                || ((android.support.v4.app.FragmentActivity) welcome).getSupportFragmentManager().getFragments().size() > 0, 8000);
        AppTestSupport.idle(500);
        Activity shown = welcome;
        android.content.Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next != null) {
            // The started activity is built from the same intent, so any extras it carries reach
            // it.
            shown = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            AppTestSupport.idle(1500);
        }
        System.out.println("SCREEN " + shown.getClass().getSimpleName() + ": " + AppTestSupport.texts(shown));
        View root = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the screen qualifiers.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG target/start.png");
    }
}
