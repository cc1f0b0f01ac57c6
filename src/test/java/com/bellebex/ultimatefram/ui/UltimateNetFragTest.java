/*
 * Runs UltimateNetFrag against a local HttpServer that serves JSON envelopes on /ok and /fail, to
 * see which callback gets what. open() hosts a Frag in a SingleActivity and calls openUrl with one
 * parameter and the caller's tags. It then polls the main looper up to 100 times at 50 ms
 * intervals until a callback has fired. Frag records onConnComplete's message, and onConnError's
 * result and tags, for the assertions.
 */
package com.bellebex.ultimatefram.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.net.RequestParams;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UltimateNetFragTest {

    public static class Frag extends UltimateNetFrag {
        String complete, error;
        Object[] errorTag;

        @Override
        public int setContentView() {
            return 0;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
        }

        /**
         * Returning false for every flag keeps any window from being shown during requests.
         */
        @Override
        public boolean isShowWindow(int which) {
            return false;
        }

        @Override
        public void onConnComplete(String jsonMsg, int flag, Object... tag) {
            complete = jsonMsg;
        }

        @Override
        public void onConnError(String result, int flag, Object... tag) {
            error = result;
            errorTag = tag;
        }
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back once the server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/ok", "{\"code\":200,\"msg\":\"成功\",\"data\":{\"name\":\"张三\",\"age\":30}}");
        answer("/fail", "{\"code\":500,\"msg\":\"密码错误\",\"data\":\"密码错误\"}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(String path, String body) {
        // Each context sends its fixed body for any method. The length is counted in UTF-8 bytes,
        // not characters, since the Chinese text takes three bytes per character.
        server.createContext(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // HTTP status 200 is sent even for /fail; the failure is signalled only by the
            // envelope's code 500.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    @After
    public void stopServer() throws Exception {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
        com.solmeza.xbz.AppTestSupport.resetProcess();
    }

    private Frag open(String path, Object... tag) throws InterruptedException {
        SingleActivity act = Robolectric.buildActivity(SingleActivity.class).setup().get();
        Frag frag = new Frag();
        act.startFragment(frag);
        shadowOf(Looper.getMainLooper()).idle();
        frag.openUrl(base + path, new RequestParams(new String[]{"k"}, new String[]{"v"}), false, tag);
        // The loop stops on a completion or once errorTag is set by onConnError, or after about 5
        // seconds.
        for (int i = 0; i < 100 && frag.complete == null && frag.errorTag == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return frag;
    }

    @Test
    public void code200ReachesOnConnCompleteWithDataAsJson() throws Exception {
        Frag frag = open("/ok");
        // Only the envelope's data object reaches onConnComplete, as JSON text.
        assertEquals("{\"name\":\"张三\",\"age\":30}", frag.complete);
        assertEquals(null, frag.error);
    }

    @Test
    public void code500ReachesOnConnError() throws Exception {
        Frag frag = open("/fail");
        // The /fail envelope's msg and data are both 密码错误, so this passes with either field as the
        // result.
        assertEquals("密码错误", frag.error);
        assertEquals(null, frag.complete);
    }

    /** A failed connection hands on the caller's own tags, as a server error does. */
    @Test
    public void networkErrorPassesTheCallersTag() throws Exception {
        // /missing has no context, so the server answers 404; the error callback still receives
        // the tag passed to openUrl.
        Frag frag = open("/missing", "row7");
        assertArrayEquals(new Object[]{"row7"}, frag.errorTag);
    }
}
