package com.quasaro.util.logger;

/**
 * The callers' log messages are dropped: logging is off.
 */
public class Logger {

	public static void log() {
	}

	public static void log(String msg) {
	}

	/** The caller's file and line. */
	public static String getLineInfo() {
		// Index 1 is the caller; index 0 is getLineInfo itself.
		StackTraceElement e = new Throwable().getStackTrace()[1];
		return e.getFileName() + ":" + e.getLineNumber();
	}
}
