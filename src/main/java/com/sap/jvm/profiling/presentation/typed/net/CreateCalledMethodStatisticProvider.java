/*
 * Stateless resource name element that names a called method statistic provider for the network
 * I/O trace. It has no fields, so all instances are equal and nothing is serialized.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledMethodStatisticProvider implements
		ResourceNameElement {
	private final static String TAG = "create called method statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledMethodStatisticProvider() {
	}

	/**
	 * Reads nothing, in step with the empty write.
	 */
	public CreateCalledMethodStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticProvider;
	}

	public int hashCode() {
		// A constant hash derived from toString, consistent with type-only equality.
		return toString().hashCode();
	}

	public String toString() {
		return "called method statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
