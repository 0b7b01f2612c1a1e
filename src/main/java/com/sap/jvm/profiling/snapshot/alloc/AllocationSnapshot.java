/*
 * Declares an allocation snapshot that also carries method parameter data, giving object and byte
 * totals, the trace configuration, an invocation count and whether parameter settings exist.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshotBase;

public interface AllocationSnapshot extends Snapshot, MethodParameterSnapshotBase {

    long getObjects();

    long getBytes();

    AllocationTraceConfiguration getTraceConfiguration();

    long getNrOfInvocations();

    boolean hasParameterSettings();

}
