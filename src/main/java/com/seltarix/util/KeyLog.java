/*
 * Appends timestamped text through a static writer to one log file per day, kept in a key_lib
 * folder on external storage. open must run before writeLine or close, because it creates the
 * writer and the timestamp format they use. Each open closes any earlier writer and returns the
 * single KeyLog instance.
 */
package com.seltarix.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class KeyLog
{
    private static KeyLog instance;
    private static Writer writer;
    private static SimpleDateFormat timestampFormat;
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");

    public static KeyLog open()
            throws IOException
    {
        if (instance == null)
        {
            instance = new KeyLog();
        }

        File logFolder = new File(Environment.getExternalStorageDirectory(), "key_lib");
        File todayFile;
        if (!logFolder.exists())
        {
            logFolder.mkdirs();
        }
        todayFile = new File(logFolder, dayFormat.format(new Date()) + ".txt");
        // A missing file for today means a new day, so every file already in the folder is deleted
        // and only the current day's log is kept.
        if (!todayFile.exists())
        {
            File[] oldFiles = logFolder.listFiles();
            if (oldFiles != null)
                for (File f : oldFiles)
                    f.delete();
        }

        if (writer != null)
        {
            writer.close();
        }
        // Opened in append mode, so reopening on the same day adds to the existing file; each
        // write method flushes after writing.
        writer = new BufferedWriter(new FileWriter(todayFile, true), 2048);
        timestampFormat = new SimpleDateFormat("[yy-MM-dd HH:mm:ss]:");

        return instance;
    }

    private static void logEntry(Class<?> caller, String method, String message) throws IOException {
        String timestamp = timestampFormat.format(new Date());

        writer.append(timestamp + "\n");
        writer.append(caller.getSimpleName() + "." + method + ":\n");
        writer.append(message + "\n");
        writer.flush();
    }

    public static void writeLine(String line) throws IOException {
        String timestamp = timestampFormat.format(new Date());
        // The newline goes before the timestamp, and the line follows the timestamp directly,
        // giving "[yy-MM-dd HH:mm:ss]:text".
        writer.append("\n" + timestamp);
        writer.append(line);
        writer.append("\n");
        writer.flush();
    }

    public static void close()
            throws IOException
    {
        writer.close();
    }
}
