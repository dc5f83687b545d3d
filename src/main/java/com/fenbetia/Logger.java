package com.fenbetia;

import java.io.PrintStream;

/**
 * The library's logger. Per-class loggers are made by the prototype's
 * {@link #createLogger(Class)}: {@link AndroidLogger}, which writes to logcat.
 */
public abstract class Logger {
    private static final Logger prototype = new AndroidLogger(Logger.class);

    /** While non-zero, each level also falls through to the levels below it. */
    protected int debugFlag;

    protected Logger(Class<?> clss) {
    }

    public static Logger getLogger(Class<?> clss) {
        return prototype.createLogger(clss);
    }

    protected abstract Logger createLogger(Class<?> clss);

    protected abstract void log(LogLevel level, String msg);

    /** Logs the message, then the stack trace of t, if any, as one message. */
    void log(LogLevel level, String msg, Throwable t) {
        log(level, msg);
        if (t != null) {
            PrintStream out = new PrintStream(new LogBufferStream(this, level));
            t.printStackTrace(out);
            out.close();
        }
    }

    public boolean isDebugEnabled() {
        return true;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public void debug(String msg) {
        log(LogLevel.DEBUG, msg);
    }

    public void debug(String msg, Throwable t) {
        log(LogLevel.DEBUG, msg, t);
    }

    public void info(String msg) {
        log(LogLevel.INFO, msg);
    }

    public void warn(String msg) {
        log(LogLevel.WARN, msg);
    }

    /** There is no error level: errors are logged as warnings. */
    public void error(String msg, Throwable t) {
        log(LogLevel.WARN, msg, t);
    }
}
