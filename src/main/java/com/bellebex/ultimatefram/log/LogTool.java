/*
 * Contract for a logging backend with one method per Android log priority, each taking a tag and a
 * message.
 */
package com.bellebex.ultimatefram.log;

public interface LogTool {

    void d(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void wtf(String tag, String msg);

}
