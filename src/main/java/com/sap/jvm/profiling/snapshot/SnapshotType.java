/*
 * Enumerates the snapshot kinds. Each constant pairs a localized display label with a stored
 * numeric index, a flag for explicit start and stop, and the profiling trace type it comes from.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;

public enum SnapshotType {
    ALLOCATION_SNAPSHOT(I18n._s("Allocation Snapshot"), 0, true, ProfilingTraceType.ALLOCATION_TRACE),
    PERFORMANCE_HOTSPOT_SNAPSHOT(I18n._s("Performance Hotspot Snapshot"), 1, true,
                                 ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE),
    CLASS_STATISTIC_SNAPSHOT(I18n._s("Class Statistic Snapshot"), 2, false, ProfilingTraceType.CLASS_STATISTIC_TRACE),
    METHOD_PARAMETER_SNAPSHOT(I18n._s("Method Parameter Snapshot"), 3, true,
                              ProfilingTraceType.METHOD_PARAMETER_TRACE),
    THREAD_HOTSPOT_SNAPSHOT(I18n._s("Thread Hotspot Snapshot"), 4, true, ProfilingTraceType.THREAD_HOTSPOT_TRACE),
    IO_SNAPSHOT(I18n._s("File I/O Snapshot"), 5, true, ProfilingTraceType.IO_TRACE),
    METHOD_SNAPSHOT(I18n._s("Method Snapshot"), 6, true, ProfilingTraceType.METHOD_TRACE),
    SYNCHRONIZATION_SNAPSHOT(I18n._s("Synchronization Snapshot"), 7, true,
                             ProfilingTraceType.SYNCHRONIZATION_TRACE),
    NETWORK_SNAPSHOT(I18n._s("Network I/O Snapshot"), 8, true, ProfilingTraceType.NETWORK_TRACE),
    HPROF_DUMP_SNAPSHOT(I18n._s("Heap Dump"), 9, false, ProfilingTraceType.HPROF_DUMP),
    GC_SNAPSHOT(I18n._s("GC Snapshot"), 10, true, ProfilingTraceType.GC_TRACE),
    THREAD_DUMP_SNAPSHOT(I18n._s("Thread Dump Snapshot"), 11, true, ProfilingTraceType.THREAD_DUMP_TRACE),
    GC_HISTORY_FILE_DUMP_SNAPSHOT(I18n._s("GC History File Snapshot"), 12, false,
                                  ProfilingTraceType.GC_HISTORY_FILE_DUMP);

    /**
     * Text produced by I18n._s from the constant's English label, fixed once when the constant is
     * created.
     */
    private final String description;
    /**
     * Equals the ordinal for every constant here, 0 through 12. Because it is stored apart from
     * ordinal(), reordering the constants would leave getIndex unchanged.
     */
    private final int index;
    /**
     * False only for the class statistic, heap dump and GC history file constants, and true for
     * the other ten.
     */
    private final boolean hasExplicitStartAndStop;
    /**
     * Links each snapshot kind to exactly one ProfilingTraceType.
     */
    private final ProfilingTraceType traceType;

    private SnapshotType(final String description, final int index,
                         final boolean hasExplicitStartAndStop, final ProfilingTraceType traceType) {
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
