/*
 * Stateless resource name element that names a called service statistic provider for the network
 * I/O trace. Instances hold nothing, compare equal by type and serialize to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledServiceStatisticProvider implements
		ResourceNameElement {
	private final static String TAG = "create called service statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledServiceStatisticProvider() {
	}

	/**
	 * Reads no bytes because write writes none; the two must stay in step.
	 */
	public CreateCalledServiceStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledServiceStatisticProvider;
	}

	public int hashCode() {
		// The same value for every instance, from the fixed toString text.
		return toString().hashCode();
	}

	public String toString() {
		return "called service statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
