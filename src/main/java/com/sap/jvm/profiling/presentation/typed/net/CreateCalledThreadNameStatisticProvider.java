/*
 * Stands for the called thread name statistic provider of the network I/O trace as a stateless
 * resource name element. It has nothing to read or write.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadNameStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create called thread name statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}

	public CreateCalledThreadNameStatisticProvider() {
	}

	/**
	 * Takes nothing from the reader. This mirrors write, which emits nothing, so reading and
	 * writing this element stay in step and the stream position is untouched.
	 */
	public CreateCalledThreadNameStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadNameStatisticProvider;
	}

	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "called thread name statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
