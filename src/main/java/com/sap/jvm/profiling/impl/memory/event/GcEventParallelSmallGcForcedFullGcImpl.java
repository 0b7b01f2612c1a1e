/*
 * Reads a GC event record that, after the base fields and a timestamp, holds one 64-bit value
 * taken relative to the statistic's maximum young generation size. It stores that value and
 * reports it as the expected promoted bytes for the next GC.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventParallelSmallGcForcedFullGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventParallelSmallGcForcedFullGcImpl extends GcEventBaseImpl implements GcEventParallelSmallGcForcedFullGc {

    private final long averagePromoted;
    
    protected GcEventParallelSmallGcForcedFullGcImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
        super(reader, mapInfo, statistic);
        readTimestamp(reader, mapInfo, statistic);
        // Read after the timestamp; the statistic must already carry the maximum young generation
        // size and exactness flag, because both are passed to the reader here.
        averagePromoted = reader.readInt64Percentage(statistic.getMaxYoungGenSize(), statistic.isExact());
    }

    @Override
    public GcEventType getGcEventType() {
        return GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC;
    }
    
    @Override
    public void print(ProfilingPrintStream stream) {
        super.print(stream);
        stream.formatln("Expected promoted bytes for next GC     : %*B", averagePromoted);
    }

    @Override
    public long getAveragePromoted() {
        return averagePromoted;
    }
}
