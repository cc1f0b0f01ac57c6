package com.bellebex.ultimatefram.log;

/**
 * Logger front end with formatted messages and pretty printing of JSON and XML.
 */
public interface Printer {

    /**
     * It is used for json pretty print
     *
     * @param json json string
     */
    void json(String json);

    /**
     * It is used for xml pretty print
     *
     * @param xml xml string
     */
    void xml(String xml);

    /**
     * Get the printer settings
     */
    Settings getSettings();

    /**
     * Resets the settings to the initial values
     */
    void clear();

    /**
     * @param tag         is global tag for logging
     * @param methodCount the method count
     */
    Printer t(String tag, int methodCount);

    /**
     * Initialize the logger with custom settings
     */
    Settings init(String tag);

    /**
     * Log a debug message
     *
     * @param message is object to display in the log
     * @param args is the arguments for formatting the message, if the 1st one is a string
     */
    void d(String message, Object... args);

    /**
     * Log an error message
     *
     * @param message is object to display in the log
     * @param args is the arguments for formatting the message, if the 1st one is a string
     */
    void e(String message, Object... args);

    /**
     * Logs an error message together with a throwable.
     */
    void e(Throwable throwable, String message, Object... args);

    /**
     * Log a warning message
     *
     * @param message is object to display in the log
     * @param args is the arguments for formatting the message, if the 1st one is a string
     */
    void w(String message, Object... args);

    /**
     * Log an info message
     *
     * @param message is object to display in the log
     * @param args is the arguments for formatting the message, if the 1st one is a string
     */
    void i(String message, Object... args);

    /**
     * Log a verbose message
     *
     * @param message is object to display in the log
     * @param args is the arguments for formatting the message, if the 1st one is a string
     */
    void v(String message, Object... args);

    /**
     * Log an assert message
     *
     * @param message is object to display in the log
     * @param args is the arguments for formatting the message, if the 1st one is a string
     */
    void wtf(String message, Object... args);

}
