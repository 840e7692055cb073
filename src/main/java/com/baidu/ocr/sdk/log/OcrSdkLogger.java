/*
 * Sends log messages to Android logcat and, for sufficiently severe levels, also appends a
 * timestamped line to a log file at the root of external storage. Each public level method checks
 * its enable flag, builds a "thread:tag" prefix and writes to logcat. It then compares activeLevel
 * with its own level constant before handing the entry to writeEntry. init runs once from the
 * static block: it derives the enable flags from configuredLevel and opens the shared PrintStream.
 * writeEntry calls init again whenever fileLogReady is false, so a missing or broken stream is
 * reopened on the next file write. With the defaults, all flags come out true, but only error and
 * wtf calls reach the file.
 */
package com.baidu.ocr.sdk.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.util.Date;

public class OcrSdkLogger {
    static final String MODULE_NAME = "\u4e28L";
    /**
     * The fields are date (%tF), time (%tT), level letter, thread:tag prefix and message; the Date
     * is passed twice, once for each of the first two specifiers.
     */
    static final String LOG_FORMAT = "[%tF %tT][%s][%s]%s";
    /**
     * Levels are compared numerically: a level is enabled or written when the threshold is less
     * than or equal to its value, so higher values are more severe.
     */
    static final int VERBOSE_LEVEL = 0x02;
    static final int INFO_LEVEL = 0x04;
    static final int WARN_LEVEL = 0x08;
    static final int ERROR_LEVEL = 0x10;
    /**
     * Single-letter markers written into the second bracket of a file entry; DEBUG has no numeric
     * level of its own and is gated like VERBOSE.
     */
    public static final String LEVEL_DEBUG = "D";
    public static final String LEVEL_VERBOSE = "V";
    public static final String LEVEL_INFO = "I";
    public static final String LEVEL_WARN = "W";
    public static final String LEVEL_ERROR = "E";
    static final String LOG_FILE_NAME = "ocr_sdk.log";

    private static final String LOG_TAG = "OCR_SDK";

    /* log level set */
    static int configuredLevel = VERBOSE_LEVEL;
    /**
     * This is the file-write threshold, separate from configuredLevel, which only drives the
     * enable flags. At ERROR_LEVEL (0x10), warn tests 16 <= 8 and skips the file, while error
     * tests 16 <= 16 and writes.
     */
    static int activeLevel = ERROR_LEVEL;

    /* log enable flag */
    public static boolean verboseEnabled = true;
    /**
     * These flags are public and callers can toggle them, but every run of init overwrites all
     * four from configuredLevel.
     */
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;

    static PrintStream logStream;
    /**
     * True only after init has opened logStream; writeEntry clears it when the stream reports an
     * error, so the next write calls init again.
     */
    static boolean fileLogReady = false;

    private final static String THREAD_SEPARATOR = ":";
    private final static String ENTRY_OPEN = " [";
    private final static String ENTRY_CLOSE = "]: ";

    private static FileChannel logFileChannel;

    static {
        // Runs once at class load, so the file is prepared before the first log call; without
        // external storage, fileLogReady stays false and every file write retries init.
        init();
    }

    private static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    /**
     * Opens the channel lazily and caches it; it returns null when storage is not mounted or the
     * file cannot be opened, and later calls retry because the field stays null.
     */
    private static FileChannel openLogFileChannel() {
        if (logFileChannel == null) {
            File logDir = getLogDirectory();
            if (logDir != null) {
                File logFile = new File(logDir, LOG_FILE_NAME);
                try {
                    logFileChannel = new FileOutputStream(logFile, true).getChannel();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return logFileChannel;
    }

    public static void verbose(String tag, String message) {
        if (verboseEnabled) {
            // A call from the main thread with tag "Camera" gives the prefix "main:Camera"; logcat
            // uses the fixed OCR_SDK tag here.
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.v(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message);
            if (activeLevel <= VERBOSE_LEVEL) {
                writeEntry(LEVEL_VERBOSE, classSign, message, null);
            }
        }
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        if (verboseEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.v(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message, throwable);
            if (activeLevel <= VERBOSE_LEVEL) {
                writeEntry(LEVEL_VERBOSE, classSign, message, throwable);
            }
        }
    }

    /**
     * Synchronized so that concurrent first writes are serialized, and the second caller sees
     * fileLogReady already true. After a success, init returns at once, so changes to
     * configuredLevel have no effect until the file log has failed and been reset.
     */
    public static synchronized void init() {
        if (fileLogReady) {
            return;
        }
        int level = configuredLevel;
        // With configuredLevel at VERBOSE_LEVEL (2), all four comparisons hold; at WARN_LEVEL (8),
        // only warn and error would stay enabled.
        verboseEnabled = level <= VERBOSE_LEVEL;
        infoEnabled = level <= INFO_LEVEL;
        warnEnabled = level <= WARN_LEVEL;
        errorEnabled = level <= ERROR_LEVEL;
        try {
            File logDir = getLogDirectory();
            if (logDir != null) {
                File logFile = new File(logDir, LOG_FILE_NAME);
                // createNewFile leaves an existing file alone; an exception here falls to the
                // catch and leaves fileLogReady false.
                logFile.createNewFile();
                Log.d(LOG_TAG, MODULE_NAME + " : Log to file : " + logFile);
                // Matters on re-init after a write error: the old stream is closed before a new
                // one replaces it.
                if (logStream != null) {
                    logStream.close();
                }
                // Append mode keeps earlier entries across runs, and autoflush makes each println
                // push the entry out without an explicit flush.
                logStream = new PrintStream(new FileOutputStream(logFile, true), true);
                fileLogReady = true;
            }
            // Reached even when no directory was found, in which case openLogFileChannel also
            // returns null.
            logFileChannel = openLogFileChannel();
        } catch (Exception e) {
            Log.e(LOG_TAG, "init log stream failed", e);
        }
    }

    public static File getLogDirectory() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    /* logs under the caller's own logcat tag */
    public static void info(String tag, String sourceClass, String message) {
        if (infoEnabled) {
            // Here sourceClass, not tag, goes into the thread prefix, while tag replaces OCR_SDK
            // as the logcat tag.
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + sourceClass;
            Log.i(tag, classSign + ENTRY_OPEN + ENTRY_CLOSE + message);
            if (activeLevel <= INFO_LEVEL) {
                writeEntry(LEVEL_INFO, classSign, message, null);
            }
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        // Debug shares the verbose flag and file threshold, so it is on exactly when verbose is,
        // but it is marked D in the file.
        if (verboseEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.d(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message, throwable);
            if (activeLevel <= VERBOSE_LEVEL) {
                writeEntry(LEVEL_DEBUG, classSign, message, throwable);
            }
        }

    }

    /**
     * Lowers the file threshold to the smallest level, so verbose and debug entries and everything
     * above them would be written to the file.
     */
    private void resetLevel() {
        activeLevel = VERBOSE_LEVEL;
    }

    public static void info(String tag, String message, Throwable throwable) {
        if (infoEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.i(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message, throwable);
            if (activeLevel <= INFO_LEVEL) {
                writeEntry(LEVEL_INFO, classSign, message, throwable);
            }
        }
    }

    public static void debug(String tag, String message) {
        if (verboseEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.d(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message);
            if (activeLevel <= VERBOSE_LEVEL) {
                writeEntry(LEVEL_DEBUG, classSign, message, null);
            }
        }
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (warnEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.w(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message, throwable);
            if (activeLevel <= WARN_LEVEL) {
                writeEntry(LEVEL_WARN, classSign, message, throwable);
            }
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (errorEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.e(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message, throwable);
            if (activeLevel <= ERROR_LEVEL) {
                writeEntry(LEVEL_ERROR, classSign, message, throwable);
            }
        }
    }

    /* appends one entry to the log file; a failed stream marks the file log for re-init */
    private static void writeEntry(String level, String tag, String message, Throwable throwable) {
        // This lazy re-init covers both a stream marked broken below and a start-up without
        // external storage.
        if (!fileLogReady) {
            init();
        }
        // PrintStream swallows IOExceptions, so checkError, which flushes and reports any earlier
        // failure, is the only sign of a broken file.
        if (logStream != null && !logStream.checkError()) {
            Date now = new Date();
            // Produces a line such as "[<yyyy-MM-dd> <HH:mm:ss>][E][main:Camera] []: open failed";
            // the empty brackets come from joining ENTRY_OPEN and ENTRY_CLOSE with nothing between
            // them.
            logStream.printf(LOG_FORMAT, now, now, level, tag, ENTRY_OPEN + ENTRY_CLOSE + message);
            logStream.println();
            if (throwable != null) {
                // The stack trace follows the entry line, and a blank line then separates it from
                // the next entry.
                throwable.printStackTrace(logStream);
                logStream.println();
            }
        } else {
            // This entry is dropped, but clearing the flag makes the next write run init, which
            // closes and reopens the stream.
            fileLogReady = false;
        }
    }

    public static void warn(String tag, String message) {
        if (warnEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.w(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message);
            if (activeLevel <= WARN_LEVEL) {
                writeEntry(LEVEL_WARN, classSign, message, null);
            }
        }
    }

    public static void wtf(String tag, String message, Throwable throwable) {
        if (errorEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            // File entries from wtf carry the same E marker as error, so the two cannot be told
            // apart in the file.
            Log.wtf(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message, throwable);
            if (activeLevel <= ERROR_LEVEL) {
                writeEntry(LEVEL_ERROR, classSign, message, throwable);
            }
        }
    }

    public static void error(String tag, String message) {
        if (errorEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.e(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message);
            if (activeLevel <= ERROR_LEVEL) {
                writeEntry(LEVEL_ERROR, classSign, message, null);
            }
        }
    }

    public static void wtf(String tag, String message) {
        if (errorEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            Log.wtf(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message);
            if (activeLevel <= ERROR_LEVEL) {
                writeEntry(LEVEL_ERROR, classSign, message, null);
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false, which turns file logging off
        // rather than letting writes fail.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static void info(String tag, String message) {
        if (infoEnabled) {
            String classSign = getCurrentThreadName() + THREAD_SEPARATOR + tag;
            // Unlike the three-string overload, this one puts tag in the prefix and logs under
            // OCR_SDK.
            Log.i(LOG_TAG, classSign + ENTRY_OPEN + ENTRY_CLOSE + message);
            if (activeLevel <= INFO_LEVEL) {
                writeEntry(LEVEL_INFO, classSign, message, null);
            }
        }
    }
}
