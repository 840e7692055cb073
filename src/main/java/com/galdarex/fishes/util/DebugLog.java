/*
 * Debug logging that stays silent until the static enabled flag is set, since it starts false.
 * Tagged and separator messages go to TtsLogger.error. writeToFile appends one line, stamped with
 * the time and the caller's location, to LOG_FILE_PATH.
 */
package com.galdarex.fishes.util;

import text.util.log.TtsLogger;

public class DebugLog {

    public static String LOG_FILE_PATH = PathConfig.logDirPath() + "log.txt";
    public static String DEBUG_LOG_PATH = PathConfig.logDirPath() + "al_log/debug.log";

    private static final String JAVA_SUFFIX = ".java";
    
    public static boolean enabled = false;

    public static void logTagged(String tag, String message) {
        if (enabled) {
            TtsLogger.error(tag, message);
        }
    }

    /**
     * Reads one stack frame at a fixed depth and turns its class name into a file name, so
     * "com.x.Outer$Inner" becomes "Outer$Inner.java" and then "Outer.java". A negative line
     * number, which means none is known, prints as 0.
     */
    private static String formatMessage(int stackDepth, String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement element = stackTrace[stackDepth];

        String fileName = element.getClassName();
        String[] classPath = fileName.split("\\.");
        if (classPath.length > 0) {
            fileName = classPath[classPath.length - 1] + JAVA_SUFFIX;
        }
        if (fileName.contains("$")) {
            fileName = fileName.split("\\$")[0] + JAVA_SUFFIX;
        }

        String methodName = element.getMethodName();
        int lineNumber = element.getLineNumber();
        if (lineNumber < 0) {
            lineNumber = 0;
        }

        String prefix = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000L + "", "yyyy-MM-dd HH:mm:ss") + ":   [ (" + fileName + ":" + lineNumber + ")#" + methodName + " ] ";
        return prefix + "~~~~~" + message;
    }

    public static void logSilently(String message) {
    }

    public static void logSeparator(String message) {
        if (enabled) {
            TtsLogger.error("#############", message);
        }
    }

    public static void writeToFile(String message) {
        if (enabled) {
            // Depth 4 is counted from the top of the current stack. If writeToFile is called
            // through another helper method, the reported location shifts to a different frame.
            message = formatMessage(4, message) + "\n";
            FileUtil.writeTextToFile(LOG_FILE_PATH, message, true);
        }
    }

}
