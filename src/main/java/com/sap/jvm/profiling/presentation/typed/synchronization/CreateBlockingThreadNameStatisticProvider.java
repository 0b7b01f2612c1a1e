/*
 * Field-free resource name element: equals checks only the class, hashCode hashes the fixed
 * toString text, and write and the reader constructor transfer no data.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingThreadNameStatisticProvider implements
		ResourceNameElement {

	private static final String TAG = "create blocking thread name statistic provider";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingThreadNameStatisticProvider() {
	}

	public CreateBlockingThreadNameStatisticProvider(final ResourceReader reader)
			throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingThreadNameStatisticProvider);
	}

	@Override
	public int hashCode() {
		// One constant string gives every instance the same hash, which matches equals treating
		// all instances as equal.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking thread name statistic provider";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
