/*
 * Serializes GC event statistic values, which carry their own stream format. Reading also needs a
 * list of value elements that the stream does not hold, so this serializer keeps that list.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;

import java.io.IOException;
import java.util.List;

public final class GcEventStatisticValuesSerializer implements Serializer<GcEventStatisticValue> {

	/**
	 * Passed by reference to every value this instance reads, so all of them share one list; write
	 * does not use it.
	 */
	private final List<GcEventStatisticValueElement> valueElements;

	public GcEventStatisticValuesSerializer(List<GcEventStatisticValueElement> valueElements) {
		this.valueElements = valueElements;
	}
	
	@Override
	public GcEventStatisticValue read(ResourceReader in) throws IOException {
		return new GcEventStatisticValue(valueElements, in);
	}

	@Override
	public void write(GcEventStatisticValue toWrite, ResourceWriter out) throws IOException {
		toWrite.write(out);
	}

}
