package cn.com.lorvatix.sdk.hke.util.log;

import android.util.Log;

import cn.com.lorvatix.sdk.hke.util.Checks;

import java.util.Locale;

/*
 * 日志工具，可通过setDelegate配置外部实现
 */

public final class Logger2 {

    /**
     * Shared by all static calls. setDelegate rejects null, so this is never null.
     */
    private static LogDelegate delegate = DefaultLogger.getInstance();

    private static String format(String template, Object... args) {
        // Locale.CHINA keeps number formatting the same whatever the device locale is.
        return String.format(Locale.CHINA, template, args);
    }

    public static void setDelegate(LogDelegate logDelegate) {
        Checks.checkNotNull(logDelegate, "LoggingDelegate must not be null");
        delegate = logDelegate;
    }

    public static void verbose(Class<?> klass, String message) {
        // The level is checked before calling the delegate, so formatting and the simple-name
        // lookup happen only for accepted levels.
        if (delegate.isLoggable(Log.VERBOSE)) {
            delegate.verbose(klass.getSimpleName(), message);
        }
    }

    public static void errorWithThrowable(Class<?> klass,
                                          String message, Throwable throwable) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.errorWithThrowable(klass.getSimpleName(), message, throwable);
        }
    }

    /**
     * 格式化并输出错误日志，仅在ERROR等级可记录时执行String.format
     *
     * @param klass   class whose simple name is used as tag
     * @param message the message template of LOG
     * @param args    may be formatted objects, append in messageString
     */
    public static void errorFormat(Class<?> klass, String message, Object... args) {
        if (delegate.isLoggable(Log.ERROR)) {
            // The template must be a valid format string; String.format ignores arguments with no
            // matching specifier.
            delegate.error(klass.getSimpleName(), format(message, args));
        }
    }

    public static void verbose(String tag, String message) {
        if (delegate.isLoggable(Log.VERBOSE)) {
            delegate.verbose(tag, message);
        }
    }

    public static void debugFormat(String tag, String template, Object arg1, Object arg2) {
        // Gated on INFO, so with the default WARN threshold these entries are dropped until
        // resetLevel is called.
        if (delegate.isLoggable(Log.INFO)) {
            delegate.debug(tag, format(template, arg1, arg2));
        }
    }

    public static void debugFormat3(
            String tag, String template, Object arg1, Object arg2, Object arg3) {
        if (delegate.isLoggable(Log.INFO)) {
            delegate.debug(tag, format(template, arg1, arg2, arg3));
        }
    }

    public static void errorFormat(String tag, String template, Object... args) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tag, format(template, args));
        }
    }

    public static void errorWithThrowable(String tag, Throwable throwable, String messageTemplate, Object... args) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.errorWithThrowable(tag, format(messageTemplate, args), throwable);
        }
    }

    /**
     * if you must print a very long LOG, use this method to check the level first.
     *
     * @return true, if debug-level LOGs can be written
     */
    public static boolean isLoggable() {
        // With BaseLogger thresholds (WARN, or INFO after resetLevel), DEBUG is below the
        // threshold and this returns false.
        return delegate.isLoggable(Log.DEBUG);
    }

    public static void resetLevel() {
        // Changes the level of the shared delegate for every caller.
        delegate.resetLevel();
    }

    /**
     * @param tag class whose simple name {@link Class#getSimpleName()} is used as logTag
     * @param msg message
     */
    public static void error(Class<?> tag, String msg) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tag.getSimpleName(), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tag, msg);
        }
    }

}
