/*
 * Stateless resource name element that names a called socket statistic provider for the network
 * I/O trace. Its tag and text are constant, equality depends on the type only, and its serialized
 * form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledSocketStatisticProvider implements
		ResourceNameElement {
	private final static String TAG = "create called socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledSocketStatisticProvider() {
	}

	/**
	 * Consumes nothing from the reader, matching the empty write.
	 */
	public CreateCalledSocketStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledSocketStatisticProvider;
	}

	public int hashCode() {
		// The same hash for every instance, taken from the fixed toString text.
		return toString().hashCode();
	}

	public String toString() {
		return "called socket statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
