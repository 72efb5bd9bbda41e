/*
 * Runs on its own thread for each uncaught exception. It logs the device model, maker and stack
 * trace, tries to upload the log file, then passes the exception to the handler that was installed
 * before MyApp.
 */
package com.brinotro.diandianmenu;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

final class CrashReporter implements Runnable {
	private final Throwable error;
	private final Thread thread;
	final MyApp app;

	CrashReporter(MyApp app, Throwable ex, Thread thread) {
		this.app = app;
		this.error = ex;
		this.thread = thread;
	}

	@Override
	public final void run() {
		if (null != error) {
			MyApp.log("DianDian","\nMODEL:"+ Build.MODEL);
			MyApp.log("DianDian","\nMANUFACTURER:"+ Build.MANUFACTURER);
			String stackTraceString = Log.getStackTraceString(error);
			MyApp.log("DianDian", "\nException: " + stackTraceString);
			app.uploadLogFile();
		}

		if(null != app.defaultHandler) {
			// Gives this worker thread a Looper before calling the previous handler; loop() then
			// blocks the thread until that looper quits.
			Looper.prepare();
			app.defaultHandler.uncaughtException(thread, error);
			Looper.loop();
		}
	}
}
