/*
 * Marks a skipped-GC event with the constant SKIPPED_G1_PARALLEL_FULL_GC, while the superclass
 * constructor does all the decoding from the reader.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventSkippedG1ParallelFullGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventSkippedG1ParallelFullGcImpl extends GcEventSkippedGcImpl
    implements GcEventSkippedG1ParallelFullGc
{
    public GcEventSkippedG1ParallelFullGcImpl(final ByteArrayBasicResourceReader reader,
        final MappingInformation mapInfo,
        final GcStatisticImpl statistic) throws IOException {
        super(reader, mapInfo, statistic);
    }

    /**
     * The same constant for every instance, so callers can tell this variant apart from other
     * skipped-GC events.
     */
    public GcEventType getGcEventType() {
        return GcEventType.SKIPPED_G1_PARALLEL_FULL_GC;
    }
}
