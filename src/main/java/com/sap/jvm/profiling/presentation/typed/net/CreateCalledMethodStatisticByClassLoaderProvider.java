/*
 * Stateless resource name element that names a called method statistic by class loader provider
 * for the network I/O trace. Its tag and text are constants, equality depends on the type, and no
 * bytes are written or read.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledMethodStatisticByClassLoaderProvider implements
		ResourceNameElement {
	private final static String TAG = "create called method statistic by class loader provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledMethodStatisticByClassLoaderProvider() {
	}

	public CreateCalledMethodStatisticByClassLoaderProvider(
			ResourceReader reader) throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByClassLoaderProvider;
	}

	public int hashCode() {
		// Shared by all instances, since it hashes the constant toString text.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic by class loader provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
