/*
 * Stands for the socket latency statistic provider of the network I/O trace as a stateless
 * resource name element. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateSocketLatencyStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create socket latency statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateSocketLatencyStatisticProvider() {}

	/**
	 * Consumes nothing from the reader, mirroring write, which emits nothing. Any added field
	 * would need both sides changed in the same order.
	 */
	public CreateSocketLatencyStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateSocketLatencyStatisticProvider;
	}

	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "socket latency statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
