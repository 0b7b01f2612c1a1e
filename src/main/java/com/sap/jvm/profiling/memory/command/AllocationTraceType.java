package com.sap.jvm.profiling.memory.command;

/**
 * defines the type of the allocation trace. The mode determines also the size of credits being assigned to the tracing
 * of particular memory allocations.
 * 
 *
 */
public enum AllocationTraceType {
    /**
     * Silent is a special mode that uses neither credits nor creates allocation tracing events.
     */
    SILENT,
    /**
     * In this mode only such object allocatons are traced, that do not need an object ID. No Object IDs are transported.
     */
    NO_OBJECT_IDS,
    /**
     * In this mode only such object allocatons are traced, that do need an object ID. ObjectIDs are transported.
     */
    WITH_OBJECT_IDS,
    /**
     * This mode switches between WITH_OBJECT_IDs and NO_OBJECT_IDs depending on the capacity of the sample buffer and
     * the number of method allocations.
     */
    ADAPTIVE
}
