/*
 * Stateless resource name element that names a thread id statistic provider for the method
 * parameter trace. Instances carry nothing, so all of them are equal and write emits no data.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateThreadIdStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create thread id statistic provider for the method parameter trace";

	public String getTag() {
		return TAG;
	}

	public CreateThreadIdStatisticProvider() {
	}

	public CreateThreadIdStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateThreadIdStatisticProvider;
	}

	public int hashCode() {
		// Based on the fixed toString text, which gives one shared hash for all the equal
		// instances.
		return toString().hashCode();
	}

	public String toString() {
		return "thread id statistic provider for the method parameter trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
