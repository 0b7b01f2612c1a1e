package com.sap.jvm.profiling.core;

/**
 * Traces in SAP JVM Profiler that have to be enabled and disabled first before they produce their output
 */
public enum ProfilingTraceType {
	ALL_TRACES(0),
	ALLOCATION_TRACE(1),
	PERFORMANCE_HOTSPOT_TRACE(2),
	METHOD_PARAMETER_TRACE(3),
	THREAD_HOTSPOT_TRACE(4),
	GC_STATISTIC_TRACE(5),
	IO_TRACE(6),
	METHOD_TRACE(7),
	SYNCHRONIZATION_TRACE(8),
	NETWORK_TRACE(9),
	HPROF_DUMP(10),
	CLASS_STATISTICS_TRACE(11),
	THREAD_DUMP(12);

	/**
	 * The index equals the declaration position, 0 to 12. get and toString both switch on it, so a
	 * new entry needs a case in each of them.
	 */
	private int index;

	/**
	 * Returns the {@link ProfilingTraceType} for an integral value corresponding to this enum
	 * 
	 * @param index
	 *            of an enumeration entry within this enumeration
	 * @return enumeration value corresponding to the index or null in case of failure
	 */
	public static ProfilingTraceType get(final int index) {
		switch (index) {
		case (0):
			return ALL_TRACES;
		case (1):
			return ALLOCATION_TRACE;
		case (2):
			return PERFORMANCE_HOTSPOT_TRACE;
		case (3):
			return METHOD_PARAMETER_TRACE;
		case (4):
			return THREAD_HOTSPOT_TRACE;
		case (5):
			return GC_STATISTIC_TRACE;
		case (6):
			return IO_TRACE;
		case (7):
			return METHOD_TRACE;
		case (8):
			return SYNCHRONIZATION_TRACE;
		case (9):
			return NETWORK_TRACE;
		case (10):
			return HPROF_DUMP;
		case (11):
			return CLASS_STATISTICS_TRACE;
		case (12):
			return THREAD_DUMP;
		// An index outside 0 to 12 gives null, so callers must check the result.
		default:
			return null;
		}
	}

	ProfilingTraceType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * Key for this trace type, derived from its name
	 * 
	 * @return key as string
	 */
	public String asKey() {
		// The key is built from name() and not from toString(). For example, IO_TRACE gives
		// "profilingTraceType-IO_TRACE", and renaming a constant changes its key.
		return "profilingTraceType-" + this.name();
	}

	@Override
	public String toString() {
		switch (index) {
		case (0):
			return "all traces";
		case (1):
			return "allocation trace";
		case (2):
			return "performance trace";
		case (3):
			return "method parameter trace";
		case (4):
			return "thread hotspot trace";
		case (5):
			return "gc statistic trace";
		case (6):
			return "io trace";
		case (7):
			return "method trace";
		case (8):
			return "synchronization trace";
		case (9):
			return "network trace";
		case (10):
			return "hprof dump";
		case (11):
			return "class statistic trace";
		case (12):
			return "thread dump";
		default:
			return null;
		}
	}
}
