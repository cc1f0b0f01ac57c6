package com.bellebex.ultimatefram.log;

import android.util.Log;

/**
 * Settings of a {@link Printer}: how many calling methods each message shows, whether anything is
 * logged, and the {@link LogTool} the lines go to (android.util.Log unless one is handed in).
 */
public class Settings {

    /**
     * Shared default tool with no state of its own; reset() puts it back.
     */
    private static final LogTool ANDROID_LOG = new LogTool() {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void wtf(String tag, String msg) {
            Log.wtf(tag, msg);
        }
    };

    /**
     * 0 by default, so messages carry no calling methods unless this is set.
     */
    private int methodCount;
    /**
     * LoggerPrinter checks only for NONE; any other level logs every message.
     */
    private LogLevel logLevel = LogLevel.FULL;
    private LogTool logTool = ANDROID_LOG;

    public Settings methodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    /**
     * {@link LogLevel#NONE} logs nothing.
     */
    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Settings logTool(LogTool logTool) {
        this.logTool = logTool;
        return this;
    }

    int getMethodCount() {
        return methodCount;
    }

    LogLevel getLogLevel() {
        return logLevel;
    }

    LogTool getLogTool() {
        return logTool;
    }

    /**
     * Restores the same defaults as a new Settings; the printer's tag is left unchanged.
     */
    void reset() {
        methodCount = 0;
        logLevel = LogLevel.FULL;
        logTool = ANDROID_LOG;
    }
}
