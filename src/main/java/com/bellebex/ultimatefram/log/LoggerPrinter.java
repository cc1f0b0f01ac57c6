/*
 * Formats log messages and hands them to the LogTool held in its Settings. Every level method
 * funnels into log, which picks the tag and method count and applies String.format only when
 * arguments are given. It then appends a throwable's stack trace and the requested number of
 * caller frames, and calls the tool method that matches the priority. A tag and count set by t sit
 * in thread-local slots and are used up by the next log call on that thread. json and xml
 * pretty-print their input at debug level, or log an error when it cannot be parsed.
 */
package com.bellebex.ultimatefram.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The framework's {@link Printer}: formats each message with its arguments, adds the calling
 * methods the settings ask for, and hands it to the settings' {@link LogTool} under the tag.
 */
public class LoggerPrinter implements Printer {

    private final Settings settings = new Settings();
    private String tag = "ultimate_bill";
    /**
     * These overrides are per thread, so a t(...) call on one thread does not change the tag of
     * messages logged at the same time from another thread.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<>();

    @Override
    public Printer t(String tag, int methodCount) {
        localTag.set(tag);
        localMethodCount.set(methodCount);
        return this;
    }

    @Override
    public Settings init(String tag) {
        this.tag = tag;
        return settings;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public void clear() {
        settings.reset();
    }

    @Override
    public void json(String json) {
        try {
            String s = json.trim();
            // A leading '[' picks the array parser, and anything else is parsed as an object, so a
            // bare value such as "42" fails and is logged as invalid. A null input throws
            // NullPointerException at trim, which is caught below.
            d(s.startsWith("[") ? new JSONArray(s).toString(2) : new JSONObject(s).toString(2));
        } catch (JSONException | NullPointerException e) {
            e("Invalid Json: " + json);
        }
    }

    @Override
    public void xml(String xml) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indents nested elements by two spaces, the same width toString(2) uses for JSON.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            d(out.toString());
        } catch (Exception e) {
            e("Invalid xml: " + xml);
        }
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    /**
     * A tag or method count given by {@link #t(String, int)} is used for this one message only.
     */
    private synchronized void log(int priority, Throwable throwable, String message, Object... args) {
        String tag = localTag.get() != null ? localTag.get() : this.tag;
        Integer count = localMethodCount.get();
        // Both slots are cleared before the level check, so an override is dropped even when the
        // message is suppressed and never reaches the next call on this thread.
        localTag.remove();
        localMethodCount.remove();
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        // With no args the message is used as it is, so a literal % in a plain message does not
        // make String.format throw.
        StringBuilder sb = new StringBuilder(args.length == 0 ? message : String.format(message, args));
        if (throwable != null) {
            sb.append('\n').append(Log.getStackTraceString(throwable));
        }
        int methods = count != null ? count : settings.getMethodCount();
        // Skips frames of this class and appends up to methods frames, while the loop itself runs
        // over the whole stack. Example: with a count of 2 and frames log, d, caller, X, Y, the
        // message gets caller and X.
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (methods > 0 && !e.getClassName().equals(LoggerPrinter.class.getName())) {
                sb.append("\n  at ").append(e);
                methods--;
            }
        }
        LogTool tool = settings.getLogTool();
        String msg = sb.toString();
        // Log.ASSERT, and any priority not listed here, goes to wtf.
        switch (priority) {
            case Log.DEBUG:
                tool.d(tag, msg);
                break;
            case Log.ERROR:
                tool.e(tag, msg);
                break;
            case Log.WARN:
                tool.w(tag, msg);
                break;
            case Log.INFO:
                tool.i(tag, msg);
                break;
            case Log.VERBOSE:
                tool.v(tag, msg);
                break;
            default:
                tool.wtf(tag, msg);
                break;
        }
    }
}
