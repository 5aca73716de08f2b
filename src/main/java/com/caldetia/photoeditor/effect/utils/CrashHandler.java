package com.caldetia.photoeditor.effect.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception, finishes the activity, then hands the exception on to the handler
 * that was the default before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(Activity activity) {
		this.activity = activity;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Log.e("CrashHandler", "Uncaught exception in " + thread.getName(), throwable);
		activity.finish();
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}
