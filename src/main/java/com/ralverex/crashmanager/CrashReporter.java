/*
 * Appends timestamped lines to crash.log in the app's internal files directory, and reads the
 * whole file back for support mail. Each write opens the file in append mode, tags the line with
 * the scene the bridge controller reports, and closes the file again, so nothing stays open
 * between calls. sendReport differs from saveLog only in that it formats a "key: value" pair
 * first.
 */
package com.ralverex.crashmanager;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.util.FileHelper;
import logging.Logger;

/**
 * Keeps crash reports in crash.log in the files directory, each line with the current scene.
 */
public class CrashReporter {

    private static final Logger logger = Logger.create("CrashReporter");

    public static void saveLog(String text) {
        append(text);
    }

    public static void sendReport(String key, String value) {
        append(key + ": " + value);
    }

    /**
     * The whole crash log, "" when nothing was written yet.
     */
    public static String readLog() {
        byte[] data = FileHelper.readFileBytes(getLogFile());
        // The stored bytes are decoded as UTF-8 into one string holding every line written so far.
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    private static File getLogFile() {
        return new File(FriendsApplication.getContext().getFilesDir(), "crash.log");
    }

    private static void append(String text) {
        // The scene is read before the file opens, so each line records the scene that was current
        // when it was written.
        String scene = BigFishNativeBridge.getController().getCurrentScene();
        try (Writer writer = new FileWriter(getLogFile(), true)) {
            // A line looks like "<Date.toString()> [scene=Menu] reason: text", and the trailing \n
            // keeps every entry on its own line.
            writer.write(String.format("%s [scene=%s] %s\n", new Date(), scene, text));
        } catch (IOException e) {
            // A write failure only goes to the logger, so callers of saveLog and sendReport never
            // see an exception.
            logger.error("Cannot write the crash log: " + e.getMessage());
        }
    }
}
