/*
 * Stands for the called thread id statistic provider of the network I/O trace as a resource name
 * element with no fields. Its serialized form is empty, and all instances are interchangeable.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadIdStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create called thread id statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledThreadIdStatisticProvider() {
	}

	public CreateCalledThreadIdStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadIdStatisticProvider;
	}

	/**
	 * The hash comes from the fixed toString text, so every instance shares one hash, which
	 * matches equals treating all instances as equal.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "called thread id statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
