/*
 * Decodes a G1 counting event, which carries only a heap iteration count after the common header,
 * timestamp and durations. print adds that count to the base output, and isConcurrent is fixed at
 * true.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1Counting;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1CountingImpl extends GcDurationEventBaseImpl implements GcEventG1Counting {
	private final int iterations;
	
	public GcEventG1CountingImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
		super(reader, mapInfo, statistic);
		readTimestamp(reader, mapInfo, statistic);
		readDurationsAndPageFaults(reader, mapInfo, statistic);
		// The count is read last and unscaled, so this event needs neither a heap size nor the
		// exact flag.
		this.iterations = reader.readCompressedInt32();
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
		stream.println("Number of heap iterations               : " + this.iterations);
	}

	@Override
	public GcEventType getGcEventType() {
		return GcEventType.G1_COUNTING;
	}

	@Override
	public int getNrOfIterations() {
		return this.iterations;
	}

	@Override
	public boolean isConcurrent() {
		return true;
	}
}
