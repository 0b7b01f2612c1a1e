/*
 * Stands for the calling thread id statistic provider of the network I/O trace as a stateless
 * resource name element. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadIdStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create calling thread id statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingThreadIdStatisticProvider() {
	}

	/**
	 * Reads nothing, mirroring write, which emits nothing. A deserialized instance is then equal
	 * to any other instance of this class.
	 */
	public CreateCallingThreadIdStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCallingThreadIdStatisticProvider;
	}

	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "calling thread id statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
