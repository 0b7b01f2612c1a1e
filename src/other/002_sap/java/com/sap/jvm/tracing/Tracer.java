package com.sap.jvm.tracing;

/**
 * An interface for runtime-switchable logging.
 * {@link #on()} should be used with care, but can avoid overhead in extreme performance cases.     
 * Tracers handle error, warning, and information distinct, leaving the detailed output to the actual logger.
 */
public interface Tracer {
	
	/**
	 * Only tr output depends on this switch; warn and error are always emitted. The arguments and
	 * varargs array are built before the call, so check on() first to avoid that cost.
	 */
	boolean on();
	
	void tr(String message);
	void tr(String message, Throwable t);
	void tr(String format, Object... args);
	void tr(String format, Throwable t, Object... args);
	
	void warn(String message);
	void warn(String message, Throwable t);
	void warn(String format, Object... args);
	void warn(String format, Throwable t, Object... args);
	
	void error(String message);
	void error(String message, Throwable t);
	void error(String format, Object... args);
	void error(String format, Throwable t, Object... args);
}
