package cn.com.lorvatix.sdk.hke.util.log;

/**
 * 日志输出的实现接口，见{@link Logger2#setDelegate(LogDelegate)}
 */
public interface LogDelegate {

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void error(String tag, String message);

    void errorWithThrowable(String tag, String message, Throwable throwable);

    boolean isLoggable(int logLevel);

    void resetLevel();
}
