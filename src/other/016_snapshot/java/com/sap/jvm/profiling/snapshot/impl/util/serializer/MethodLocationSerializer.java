/*
 * Passes method locations straight to the reader's and writer's dedicated methods, adding no
 * version marker or fields.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class MethodLocationSerializer implements Serializer<MethodLocation> {

	@Override
	public MethodLocation read(ResourceReader in) throws IOException {
		return in.readMethodLocation();
	}

	@Override
	public void write(MethodLocation toWrite, ResourceWriter out) throws IOException {
		out.writeMethodLocation(toWrite);
	}

}
