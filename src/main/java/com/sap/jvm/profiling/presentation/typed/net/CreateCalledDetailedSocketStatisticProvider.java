/*
 * Stateless resource name element that names a called detailed socket statistic provider for the
 * network I/O trace. It has no fields, so every instance equals every other and nothing is
 * serialized.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateCalledDetailedSocketStatisticProvider implements
		ResourceNameElement {
	private final static String TAG = "create called detailed socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledDetailedSocketStatisticProvider() {
	}

	public CreateCalledDetailedSocketStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledDetailedSocketStatisticProvider;
	}

	public int hashCode() {
		// The hash of the constant toString text, so editing that text changes the hash value.
		return toString().hashCode();
	}

	public String toString() {
		return "called detailed socket statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
