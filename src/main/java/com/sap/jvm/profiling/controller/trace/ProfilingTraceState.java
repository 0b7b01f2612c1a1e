package com.sap.jvm.profiling.controller.trace;

/**
 * The attribute values for state.
 */
public enum ProfilingTraceState {
	/**
	 * The trace is enabled.
	 */
	ENABLED,
	/**
	 * The trace is disabled.
	 */
	DISABLED,
	/**
	 * The trace is going to be enabled.
	 */
	ENABLE,
	/**
	 * The trace is going to be disabled.
	 */
	DISABLE
}
