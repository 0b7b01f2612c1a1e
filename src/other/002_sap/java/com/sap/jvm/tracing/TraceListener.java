/*
 * Receives trace messages at level INFO (0), WARNING (1) or ERROR (2). The Throwable overload
 * carries an attached exception.
 */
package com.sap.jvm.tracing;

/**
 * Holder for {@link com.sap.jvm.tracing.Tracer} output.
 */
public interface TraceListener {
	
	static int INFO = 0;
	
	static int WARNING = 1;
	
	static int ERROR = 2;
	
	void toTrace(int level, String componentName, String message);
	
	void toTrace(int level, String componentName, Throwable t, String message);
	
}
