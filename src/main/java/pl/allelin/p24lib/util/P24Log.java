package pl.allelin.p24lib.util;

import android.util.Log;

/**
 * Basics logging class with varied log levels. Messages without a custom tag
 * are tagged with the P24-LIB log tag. This class can be used as well from
 * parent applications.
 */
public final class P24Log {

	/**
	 * log level.
	 */
	private static int level = Log.VERBOSE;

	/**
	 * set log level.
	 * 
	 * @param level
	 *            log level
	 */
	public static void setLevel(int level) {
		P24Log.level = level;
	}

	/**
	 * logs a debug message.
	 * 
	 * @param message
	 *            message
	 */
	public static void logDebug(String message) {
		if (P24Log.level <= Log.DEBUG) {
			Log.d("P24-LIB", message);
		}
	}

	/**
	 * logs a debug message.
	 * 
	 * @param tag
	 *            custom tag
	 * @param message
	 *            message
	 */
	public static void logDebugWithTag(String tag, String message) {
		if (P24Log.level <= Log.DEBUG) {
			Log.d(tag, message);
		}
	}

	/**
	 * logs a debug message.
	 * 
	 * @param tag
	 *            custom tag
	 * @param message
	 *            message
	 * @param tr
	 *            throwable
	 */
	public static void logDebugWithTagAndThrowable(String tag, String message,
			Throwable tr) {
		if (P24Log.level <= Log.DEBUG) {
			Log.d(tag, message, tr);
		}
	}

	/**
	 * logs an error.
	 * 
	 * @param message
	 *            message
	 * @param tr
	 *            throwable
	 */
	public static void logError(String message, Throwable tr) {
		if (P24Log.level <= Log.ERROR) {
			Log.e("P24-LIB", message, tr);
		}
	}

	/**
	 * logs an exception.
	 * 
	 * @param tr
	 *            throwable
	 */
	public static void logException(Throwable tr) {
		logError(tr.getLocalizedMessage(), tr);
	}

	/**
	 * logs an info message.
	 * 
	 * @param tag
	 *            custom tag
	 * @param message
	 *            message
	 */
	public static void logInfo(String tag, String message) {
		if (P24Log.level <= Log.INFO) {
			Log.i(tag, message);
		}
	}

	/**
	 * logs an error message.
	 * 
	 * @param tag
	 *            custom tag
	 * @param message
	 *            message
	 * @param e
	 *            throwable
	 */
	public static void logErrorWithTag(String tag, String message, Throwable e) {
		if (P24Log.level <= Log.ERROR) {
			Log.e(tag, message, e);
		}
	}
}
