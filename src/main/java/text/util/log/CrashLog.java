/*
 * Wraps a FileLogger built from one name so that a Throwable's stack trace can be saved to its own
 * log. Callers get instances only through create, and the public enabled flag starts out true.
 */
package text.util.log;

import android.content.Context;

/**
 * Writes an uncaught exception's stack trace to a log file of its own, in the folder named by
 * the caller (through FileLogger). CrashHandler writes only while enabled is set.
 */
public class CrashLog {
    public static boolean enabled = true;

    private final FileLogger logger;

    private CrashLog(FileLogger logger) {
        this.logger = logger;
    }

    public static CrashLog create(Context context, String name) {
        return new CrashLog(new FileLogger(name, name, context));
    }

    public void write(Throwable ex) {
        logger.saveStackTrace(ex);
    }
}
