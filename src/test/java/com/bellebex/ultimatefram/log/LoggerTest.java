/*
 * Checks logging as a host app sees it, under Robolectric with the test application. Each test
 * logs through UltimateLogger or a LoggerPrinter, then reads what reached Android's log from
 * ShadowLog through logged(). Process state is reset after every test so settings do not carry
 * over.
 */
package com.bellebex.ultimatefram.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import com.bellebex.ultimatefram.TestApp;
import com.solmeza.xbz.AppTestSupport;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A host app logs through UltimateLogger, or through the framework's Printer with its own settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoggerTest {

    @After
    public void reset() throws Exception {
        AppTestSupport.resetProcess();
    }

    /**
     * Each entry becomes the level number, a space and the message, plus a space and the
     * exception's message when a throwable was logged.
     */
    private static List<String> logged(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.type + " " + item.msg + (item.throwable == null ? "" : " " + item.throwable.getMessage()));
        }
        return out;
    }

    @Test
    public void ultimateLoggerWritesUnderItsOwnTag() {
        UltimateLogger.i("开始加载");
        UltimateLogger.e("加载失败", new IllegalStateException("超时"));
        List<String> lines = logged("ultimate_bill");
        assertTrue(lines.contains(Log.INFO + " 开始加载"));
        assertTrue(lines.contains(Log.ERROR + " 加载失败 超时"));
    }

    @Test
    public void printerFormatsPrettyPrintsAndHonoursItsSettings() {
        Printer printer = new LoggerPrinter();
        printer.init("shop");
        printer.d("订单 %d 已支付 %s", 7, "¥12.50");
        // t sets the tag and a method count of 1 for this one call only; the next call logs under
        // "shop" again.
        printer.t("pay", 1).w("余额不足");
        printer.i("回到原标签");
        printer.json("{\"id\":7,\"goods\":[\"苹果\"]}");
        printer.xml("<order><id>7</id></order>");
        List<String> shop = logged("shop");
        assertEquals(Log.DEBUG + " 订单 7 已支付 ¥12.50", shop.get(0));
        assertEquals(Log.INFO + " 回到原标签", shop.get(1));
        // JSON is pretty-printed with two-space indents and logged at debug level as the third
        // entry.
        assertEquals(Log.DEBUG + " {\n  \"id\": 7,\n  \"goods\": [\n    \"苹果\"\n  ]\n}", shop.get(2));
        assertTrue(shop.get(3).contains("<order>\n  <id>7</id>\n</order>"));
        String pay = logged("pay").get(0);
        assertTrue(pay.startsWith(Log.WARN + " 余额不足\n  at " + LoggerTest.class.getName() + ".printerFormatsPrettyPrintsAndHonoursItsSettings"));
        // With a method count of 1 the warning carries exactly one stack line, and it names this
        // test method.
        assertEquals(2, pay.split("\n").length);

        // a caller's own log tool, then logging switched off, then the settings cleared
        List<String> mine = new ArrayList<>();
        printer.getSettings().logTool(new LogTool() {
            public void d(String tag, String msg) { mine.add(tag + ":" + msg); }
            public void e(String tag, String msg) { mine.add(tag + ":" + msg); }
            public void w(String tag, String msg) { }
            public void i(String tag, String msg) { }
            public void v(String tag, String msg) { }
            public void wtf(String tag, String msg) { }
        });
        printer.e(new RuntimeException("网络错误"), "提交失败");
        printer.getSettings().logLevel(LogLevel.NONE);
        printer.d("不应出现");
        // The error went to the custom tool and the debug call was dropped at level NONE, leaving
        // one line.
        assertEquals(1, mine.size());
        assertTrue(mine.get(0).startsWith("shop:提交失败\njava.lang.RuntimeException: 网络错误"));
        printer.clear();
        printer.d("又出现了");
        // clear() restores the default settings; the error went to the custom tool, so the shop
        // log holds four earlier entries and this one is index 4.
        assertEquals(Log.DEBUG + " 又出现了", logged("shop").get(4));
    }
}
