/*
 * Enumerates the kinds of snapshot. Each constant pairs a localized description, a fixed integer
 * index, a flag for explicit start and stop, and the trace type it is built from. The private
 * constructor sets every field once, and plain getters read them.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;

public enum SnapshotType {

	ALLOCATION_SNAPSHOT(I18n.___2("Allocation Snapshot"), 0, true, ProfilingTraceType.ALLOCATION_TRACE), // data from allocation trace
	PERFORMANCE_HOTSPOT_SNAPSHOT(I18n.___2("Performance Hotspot Snapshot"), 1, true, ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE), // data from performance hotspot trace
	CLASS_STATISTIC_SNAPSHOT(I18n.___2("Class Statistic Snapshot"), 2, false, ProfilingTraceType.CLASS_STATISTIC_TRACE), // data from class statistic trace
	METHOD_PARAMETER_SNAPSHOT(I18n.___2("Method Parameter Snapshot"), 3, true, ProfilingTraceType.METHOD_PARAMETER_TRACE), // data from method parameter trace
	THREAD_HOTSPOT_SNAPSHOT(I18n.___2("Thread Hotspot Snapshot"), 4, true, ProfilingTraceType.THREAD_HOTSPOT_TRACE), // data from thread hotspot
	IO_SNAPSHOT(I18n.___2("File I/O Snapshot"), 5, true, ProfilingTraceType.IO_TRACE), // data from file-io trace
	METHOD_SNAPSHOT(I18n.___2("Method Snapshot"), 6, true, ProfilingTraceType.METHOD_TRACE), // data from method trace
	SYNCHRONIZATION_SNAPSHOT(I18n.___2("Synchronization Snapshot"), 7, true, ProfilingTraceType.SYNCHRONIZATION_TRACE), // data from synchronization trace
	NETWORK_SNAPSHOT(I18n.___2("Network I/O Snapshot"), 8, true, ProfilingTraceType.NETWORK_TRACE), // data from network trace
	HPROF_DUMP_SNAPSHOT(I18n.___2("Heap Dump"), 9, false, ProfilingTraceType.HPROF_DUMP),
	GC_SNAPSHOT(I18n.___2("GC Snapshot"), 10,true, ProfilingTraceType.GC_TRACE),
	THREAD_DUMP_SNAPSHOT(I18n.___2("Thread Dump Snapshot"), 11, true, ProfilingTraceType.THREAD_DUMP_TRACE),
	GC_HISTORY_FILE_DUMP_SNAPSHOT(I18n.___2("GC History File Snapshot"), 12, false, ProfilingTraceType.GC_HISTORY_FILE_DUMP)
	;

	/**
	 * Holds whatever I18n.___2 returned for the label when the enum class was initialized.
	 */
	private final String description;
	/**
	 * Given explicitly per constant instead of taken from ordinal(). For the thirteen constants
	 * shown it runs 0 to 12 in declaration order. Nothing here checks that the values are unique.
	 */
	private final int index;
	/**
	 * False only for CLASS_STATISTIC_SNAPSHOT, HPROF_DUMP_SNAPSHOT and
	 * GC_HISTORY_FILE_DUMP_SNAPSHOT, and true for the other ten.
	 */
	private final boolean hasExplicitStartAndStop;
	private final ProfilingTraceType traceType;

	private SnapshotType(String description,
						 int index,
						 boolean hasExplicitStartAndStop,
						 ProfilingTraceType traceType) {
		this.description = description;
		this.index = index;
		this.hasExplicitStartAndStop = hasExplicitStartAndStop;
		this.traceType = traceType;
	}

	public String getDescription() {
		return description;
	}

	public int getIndex() {
		return index;
	}

	public boolean hasExplicitStartAndStop() {
		return hasExplicitStartAndStop;
	}

	public ProfilingTraceType getTraceType() {
		return traceType;
	}

}
