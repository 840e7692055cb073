/*
 * Installs one shared handler as the default uncaught-exception handler. On an uncaught throwable
 * it writes the throwable through CrashLog when CrashLog.enabled is set, then kills its own
 * process and exits. init must run first so that context is set.
 */
package app.prefs;

import android.content.Context;
import text.util.log.CrashLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	public static final String TAG = "CrashHandler";

	private CrashHandler() {
	}

	private void handleException(Throwable ex) {
		if (ex != null && CrashLog.enabled)
			CrashLog.create(context, "exception").write(ex);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void uninstall() {
		if (defaultHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			defaultHandler = null;
		}
	}

	public void init(Context context) {
		if (defaultHandler != null)
			return;
		this.context = context;
		// Saved before replacing so that uninstall can restore it. While a saved handler is
		// non-null, repeat init calls return early.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread,
			Throwable ex) {
		handleException(ex);
		// 调用系统原来的异常处理函数
		if (this.defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
