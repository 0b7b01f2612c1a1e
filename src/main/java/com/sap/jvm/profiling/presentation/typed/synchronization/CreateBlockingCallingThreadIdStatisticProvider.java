/*
 * Carries no data: equality is by class, the hash is that of the fixed toString text, and write
 * and the reader constructor are both empty, so the serialized form has no content.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingThreadIdStatisticProvider implements
		ResourceNameElement {

	private static final String TAG = "create blocking calling thread id statistic provider for the synchronzation trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingThreadIdStatisticProvider() {
	}

	/**
	 * Consumes nothing from the reader, staying symmetric with write; a field added here would
	 * need a matching write call in the same order.
	 */
	public CreateBlockingCallingThreadIdStatisticProvider(
			final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingCallingThreadIdStatisticProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling thread id statistic provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
