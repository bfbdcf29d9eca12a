package cn.com.brivotia.mobile.android.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record in the SDK log file: time, level, message and parameters.
 */
public class LogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(record.getMillis())));
        line.append(' ').append(record.getLevel().getName());
        line.append(' ').append(record.getMessage());
        Object[] params = record.getParameters();
        if (params != null) {
            for (Object param : params) {
                line.append(' ').append(param);
            }
        }
        if (record.getThrown() != null) {
            line.append(' ').append(record.getThrown());
        }
        return line.append('\n').toString();
    }
}
