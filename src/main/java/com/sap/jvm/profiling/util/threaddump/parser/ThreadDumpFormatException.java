/*
 * Signals a thread dump line that cannot be parsed, with messages that quote the line and either a
 * valid example or a reason and the offending value.
 */
package com.sap.jvm.profiling.util.threaddump.parser;

public final class ThreadDumpFormatException extends Exception {
	private static final long serialVersionUID = -6475141117195498997L;

	public ThreadDumpFormatException(String line, String example) {
		super(String.format("Could not parse line '%s'.\nValid line example: '%s'.", line, example));
	}
	public ThreadDumpFormatException(String line, String value, String msg) {
		super(String.format("Could not parse line '%s'. Reason: %s\n, value: '%s'", line, msg, value));
	}
	public ThreadDumpFormatException(String msg) {
		super(msg);
	}
}
