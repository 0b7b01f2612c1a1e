package com.sap.jvm.inspector.board;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

/**
 * Facade for all Board-related tracing facilities
 */
public final class BoardTracing {
	/** Tracer shared by the board classes. */
	public static final Tracer trace = Trace.get(BoardTracing.class);

	/**
	 * Sets the trace level for all monitoring board classes at once.
	 *
	 * @param level The new Trace Level.
	 */
	public final static void setTraceLevel(Tracer.TraceLevel level) {
		// BoardProviderLocal traces through the BoardProvider tracer, so this level also applies
		// to that class.
		Trace.get(BoardManager.class).setTraceLevel(level);
		Trace.get(BoardProvider.class).setTraceLevel(level);
		Trace.get(BoardImpl.class).setTraceLevel(level);
		Trace.get(AttributeImpl.class).setTraceLevel(level);
		Trace.get(ValueImpl.class).setTraceLevel(level);
	}
}
