package com.sap.jvm.tracing;

import java.util.Formatter;

/**
 * A simple interface for logging.
 * Variants of the main log methods can be supplied as convenience methods. 
 * Where possible, for performance reasons, explicitely create a {@link com.sap.jvm.tracing.Tracer}
 * instance and use that.
 * If {@link TracerFactory#addListener(com.sap.jvm.tracing.TraceListener)} is unused, output goes to StdErr.
 */
public final class Trace {
	
	/**
	 * Static shortcuts that report under the component "generic". There is no on/off switch here,
	 * so warnings and errors are always passed on. No info level is offered.
	 */
	public static void warn(String message) {
		traceImpl(TraceListener.WARNING, message);
	}
	
	public static void warn(String message, Throwable t) {
		traceImpl(TraceListener.WARNING, t, message);
	}
	
	/**
	 * A call with one Throwable argument binds to warn(String, Throwable), so the Throwable is not
	 * used as a format argument.
	 */
	public static void warn(String format, Object... args) {
		traceImpl(TraceListener.WARNING, format(format, args));
	}
	
	
	public static void warn(String format, Throwable t, Object... args) {
		traceImpl(TraceListener.WARNING, t, format(format, args));
	}
	
	
	public static void error(String message) {
		traceImpl(TraceListener.ERROR, message);
	}
	
	public static void error(String message, Throwable t) {
		traceImpl(TraceListener.ERROR, t, message);
	}
	
	public static void error(String format, Object... args) {
		traceImpl(TraceListener.ERROR, format(format, args));
	}
	
	public static void error(String format, Throwable t, Object... args) {
		traceImpl(TraceListener.ERROR, t, format(format, args));
	}
	
	/**
	 * A mismatch between the format and args throws from Formatter, and that happens before
	 * anything is traced.
	 */
	private static String format(String format, Object[] args) {
		final Formatter f = new Formatter();	
		f.format(format, args);
		return f.toString();
	}
	
	private static void traceImpl(int level, Throwable t, String message) {
		TracerFactory.doTrace(level, "generic", t, message);
	}
	
	private static void traceImpl(int level, String message) {
		TracerFactory.doTrace(level, "generic", null, message);
	}
	
}
