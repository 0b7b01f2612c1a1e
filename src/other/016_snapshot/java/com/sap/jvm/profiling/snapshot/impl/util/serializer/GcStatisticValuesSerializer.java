/*
 * Delegates GC statistic values to their own stream format. The constructor reads a value from the
 * stream, and the value's write method emits it.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;

import java.io.IOException;

public final class GcStatisticValuesSerializer implements Serializer<GcStatisticValue> {
	@Override
	public GcStatisticValue read(ResourceReader in) throws IOException {
		return new GcStatisticValue(in);
	}

	@Override
	public void write(GcStatisticValue toWrite, ResourceWriter out) throws IOException {
		toWrite.write(out);
	}
}
