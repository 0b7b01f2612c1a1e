/*
 * Stateless resource name element that names a thread name statistic provider for the method
 * parameter trace. Its tag and text are fixed, equality depends on the type only, and its
 * serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

final public class CreateThreadNameStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create thread name statistic provider for the method parameter trace";

	public String getTag() {
		return TAG;
	}

	public CreateThreadNameStatisticProvider() {
	}

	/**
	 * Reads nothing from the reader, because write emits nothing for this element.
	 */
	public CreateThreadNameStatisticProvider(ResourceReader reader)
			throws IOException {
	}

	public boolean equals(Object obj) {
		return obj instanceof CreateThreadNameStatisticProvider;
	}

	public int hashCode() {
		// One constant per class, derived from toString.
		return toString().hashCode();
	}

	public String toString() {
		return "thread name statistic provider for the method parameter trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
