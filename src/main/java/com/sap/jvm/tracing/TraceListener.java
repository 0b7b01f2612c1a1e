/*
 * Callback receiving a level, origin, context and message, with or without a Throwable.
 */
package com.sap.jvm.tracing;

import com.sap.jvm.tracing.Tracer.TraceLevel;

public interface TraceListener {
	void toTrace(TraceLevel level, String origin, Object context, String message);
	void toTrace(TraceLevel level, String origin, Object context, Throwable t, String message);
}
