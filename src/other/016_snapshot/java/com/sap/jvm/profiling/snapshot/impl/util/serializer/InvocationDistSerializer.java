/*
 * Serializes invocation distributions through SimpleInvocationDist under version marker 1.
 * Whatever InvocationDist implementation is written, read always returns a SimpleInvocationDist
 * built from the stream.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;

import java.io.IOException;

public class InvocationDistSerializer implements Serializer<InvocationDist> {

	private static final int VERSION = 1;

	@Override
	public InvocationDist read(ResourceReader in) throws IOException {
		in.readVersion(VERSION);
		return new SimpleInvocationDist(in);
	}

	@Override
	public void write(InvocationDist toWrite, ResourceWriter out)
			throws IOException {
		out.writeVersion(VERSION);
		// Wrapping the input first writes every implementation in SimpleInvocationDist's layout,
		// which is the layout read expects.
		new SimpleInvocationDist(toWrite).write(out);	
	}
	
	

}
