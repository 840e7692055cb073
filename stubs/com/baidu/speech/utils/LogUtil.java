/* Stand-in for com.baidu.speech.utils.LogUtil (Baidu cloud speech SDK): the SDK's log level. */
package com.baidu.speech.utils;

public class LogUtil {
    private static int logLevel = 7;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
