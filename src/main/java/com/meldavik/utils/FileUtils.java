package com.meldavik.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * File helpers for the face engine's working files.
 */
public class FileUtils {

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean makeFolders(String dirPath) {
        File folder = new File(dirPath);
        return folder.exists() && folder.isDirectory() || folder.mkdirs();
    }

    public static boolean makeDirs(String dirPath) {
        return makeFolders(dirPath);
    }

    /**
     * Reads the whole file as lines joined with '\n'; null when it is missing or unreadable.
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            String line;
            while ((line = reader.readLine()) != null) {
                if (content.length() > 0) {
                    content.append('\n');
                }
                content.append(line);
            }
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the file's content, creating its folder first; false on any failure.
     */
    public static boolean writeFile(String filePath, String content) {
        if (content == null) {
            return false;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            makeFolders(parent.getAbsolutePath());
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath, false);
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
