/*
 * Stores an invocation distribution plus CPU and elapsed time. The stream holds a version-0
 * marker, the embedded distribution and then two 64-bit times.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;

import java.io.IOException;

public class InvocationsAndTimeSerializer implements Serializer<InvocationsAndTime> {

	private static final int VERSION = 0;

	@Override
	public InvocationsAndTime read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		// The distribution is constructed first and consumes its own bytes, leaving the stream at
		// the CPU time and then the elapsed time.
		return new InvocationsAndTime(new SimpleInvocationDist(in), in.readInt64(), in.readInt64());
	}

	@Override
	public void write(InvocationsAndTime toWrite, ResourceWriter out) throws IOException {
		out.writeVersion(VERSION);
		// The distribution is written in place with no InvocationDistSerializer marker of its own,
		// so read must parse it directly with SimpleInvocationDist.
		toWrite.getInvocations().write(out);
		out.writeInt64(toWrite.getCpuTime());
		out.writeInt64(toWrite.getElapsedTime());							
	}
		

}
