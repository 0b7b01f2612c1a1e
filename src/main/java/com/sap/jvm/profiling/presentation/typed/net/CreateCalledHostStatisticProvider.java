/*
 * Stateless resource name element that names a called host statistic provider for the network I/O
 * trace. All instances are interchangeable: they are equal by type and serialize to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledHostStatisticProvider implements
		ResourceNameElement {
	private final static String TAG = "create called host statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledHostStatisticProvider() {
	}

	/**
	 * Reads no data; it must stay in step with the empty write below.
	 */
	public CreateCalledHostStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledHostStatisticProvider;
	}

	public int hashCode() {
		// The same hash for all instances, from the fixed toString text.
		return toString().hashCode();
	}

	public String toString() {
		return "called host statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
