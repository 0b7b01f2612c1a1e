/*
 * Converts a BytesAndObjects value to and from a resource stream as a version tag followed by four
 * 64-bit integers: heap bytes, heap objects, stack bytes and stack objects, in that order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;

import java.io.IOException;

public class BytesAndObjectsSerializer implements Serializer<BytesAndObjects> {

	  private static final int VERSION = 1;

	@Override
	public BytesAndObjects read(final ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		// Java evaluates arguments left to right, so the four reads take stream values in order;
		// keep this argument order matched to the four writes below.
		return new BytesAndObjects(reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64());
	}

	@Override
	public void write(final BytesAndObjects toWrite, final ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt64(toWrite.getHeapBytes());
		writer.writeInt64(toWrite.getHeapObjects());
		writer.writeInt64(toWrite.getStackBytes());
		writer.writeInt64(toWrite.getStackObjects());
	}
}
