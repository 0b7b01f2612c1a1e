/*
 * Stands for the calling thread name statistic provider of the network I/O trace as a resource
 * name element with no fields. Nothing is serialized.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingThreadNameStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create calling thread name statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingThreadNameStatisticProvider() {
	}

	public CreateCallingThreadNameStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	/**
	 * Equality rests on the runtime class alone. Every instance of this final class equals every
	 * other, and null returns false.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingThreadNameStatisticProvider;
	}

	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "calling thread name statistic provider for the network I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
