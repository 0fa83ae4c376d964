/*
 * Writes each message below the class's type name, sending trace, debug and info to standard
 * output and warn, error and fatal to standard error. The Throwable overloads print the message
 * text from Response.fail(t).
 */
package shz;

import shz.p.Response;

/**
 * 日志
 *
 * @see Response
 */
public class Log {
    public void trace(Class<?> cls, String msg) {
        // A null class prints an empty line before the message.
        System.out.println((cls == null ? "" : cls.getTypeName()) + "\n" + msg);
    }

    public void debug(Class<?> cls, String msg) {
        trace(cls, msg);
    }

    public void info(Class<?> cls, String msg) {
        trace(cls, msg);
    }

    public void warn(Class<?> cls, String msg) {
        System.err.println((cls == null ? "" : cls.getTypeName()) + "\n" + msg);
    }

    public void warn(Class<?> cls, Throwable t) {
        System.err.println((cls == null ? "" : cls.getTypeName()) + "\n" + Response.fail(t).getMsg());
    }

    public void error(Class<?> cls, String msg) {
        warn(cls, msg);
    }

    public void error(Class<?> cls, Throwable t) {
        warn(cls, t);
    }

    public void fatal(Class<?> cls, String msg) {
        warn(cls, msg);
    }

    public void fatal(Class<?> cls, Throwable t) {
        warn(cls, t);
    }
}
