/*
 * Stores a CPU time and an elapsed time as a version-0 marker followed by two 64-bit values, and
 * rebuilds them through the CpuAndElapsedTime factory.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;

import java.io.IOException;

public class CpuAndElapsedTimeSerializer implements Serializer<CpuAndElapsedTime> {

	private static final int VERSION = 0;

	@Override
	public CpuAndElapsedTime read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// Arguments are evaluated left to right, so CPU time is read first and elapsed time
		// second, the same order write uses.
		return CpuAndElapsedTime.create(in.readInt64(), in.readInt64());
	}

	@Override
	public void write(CpuAndElapsedTime toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		out.writeInt64(toWrite.getCpuTime());
		out.writeInt64(toWrite.getElapsedTime());
	}

}
