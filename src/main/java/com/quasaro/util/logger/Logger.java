package com.quasaro.util.logger;

/**
 * The callers build their messages and drop them: logging is off.
 */
public class Logger {

	public static void log() {
	}

	/** The caller's file and line. */
	public static String getLineInfo() {
		StackTraceElement e = new Throwable().getStackTrace()[1];
		return e.getFileName() + ":" + e.getLineNumber();
	}
}
