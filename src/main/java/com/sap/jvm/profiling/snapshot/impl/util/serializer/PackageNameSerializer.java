/*
 * Converts package names to and from a resource stream by delegating each direction to the
 * reader's and writer's own package-name calls, so the byte layout is decided there and not here.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class PackageNameSerializer implements Serializer<PackageName> {

	public PackageNameSerializer() {
	}

	@Override
	public PackageName read(ResourceReader rr) throws IOException {
		return rr.readPackageName();
	}

	@Override
	public void write(PackageName toWrite, ResourceWriter writer) throws IOException {
		writer.writePackageName(toWrite);
	}
}
