/*
 * Converts an allocation record into a stream of one version marker and four 64-bit values, and
 * back. The four values are heap bytes, heap objects, stack bytes and stack objects.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;

import java.io.IOException;

public class BytesAndObjectsSerializer implements Serializer<BytesAndObjects>{

	/**
	 * Written ahead of the fields and checked again by readVersion, so read and write must change
	 * together.
	 */
	private static final int VERSION = 1;

	@Override
	public BytesAndObjects read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// Java evaluates arguments left to right, so the four reads fill the constructor in the
		// order write emitted them.
		return new BytesAndObjects(in.readInt64(), in.readInt64(), in.readInt64(), in.readInt64());
	}

	@Override
	public void write(BytesAndObjects toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt64(toWrite.getHeapBytes());
		out.writeInt64(toWrite.getHeapObjects());
		out.writeInt64(toWrite.getStackBytes());
		out.writeInt64(toWrite.getStackObjects());
	}

}
