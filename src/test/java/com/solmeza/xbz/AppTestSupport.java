package com.solmeza.xbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.chat.EMChatManager;
import com.solmeza.xbz.hx.HXSDKHelper;
import server.StubServer;

/** Starts the backend stand-in once on the configured port, and lets the app's posted and network work run. */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /** The backend stand-in on the port the app's setting names (another with -Dstub.port, for parallel runs). */
    public static synchronized StubServer server() throws Exception {
        int port = Integer.getInteger("stub.port", 8920);
        if (server == null) {
            server = new StubServer(new File("stubs/server/data")).start(port);
        }
        if (port != 8920) {
            com.solmeza.xbz.common.Cons.URL.BASE = "http://localhost:" + port;
        }
        return server;
    }

    /** Stores a signed-in session of the user with this mobile the way LoginFrag stores it, chat included. */
    public static Map<String, Object> signIn(String mobile) throws Exception {
        Map<String, Object> u = server().store.find("users", "mobile", mobile);
        String sessId;
        synchronized (server().store) {
            sessId = server().store.openSession(u);
        }
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{sessId, u.get("userid")});
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_account", "s_password", "s_nickname", "s_photo"},
                new Object[]{mobile, u.get("password"), u.get("nickname"), u.get("photo")});
        UltimatePreferenceHelper.editPreference("ui_display", new String[]{"i_guidance"}, new Object[]{1});
        HXSDKHelper.getInstance().setHXId(mobile);
        HXSDKHelper.getInstance().setPassword(String.valueOf(u.get("userid")));
        EMChatManager.getInstance().login(mobile, String.valueOf(u.get("userid")), null);
        return u;
    }

    /**
     * The framework's helpers are process-wide singletons holding the Application they were made
     * with; Robolectric makes a new Application per test in the same JVM, so a test ends by
     * clearing them, as a new process would.
     */
    public static void resetProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{com.bellebex.ultimatefram.util.UltimatePreferenceHelper.class,
                com.bellebex.ultimatefram.net.RequestManager.class, com.bellebex.ultimatefram.util.MessageHandler.class,
                com.bellebex.ultimatefram.util.ScreenInfo.class, com.bellebex.ultimatefram.util.InputHelper.class,
                com.bellebex.ultimatefram.util.AppManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.getInstance().destroy();
    }

    /** Runs the main looper for ms of app time, giving network threads real time between steps. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds (up to ms of app time); says whether it held. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** The texts of the shown views of an activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
