/*
 * Stateless resource name element identified by its class: equals checks the type only, hashCode
 * hashes the fixed display text, and serialization reads and writes no data.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingMonitorStatisticProvider implements
		ResourceNameElement {

	private static final String TAG = "create blocking monitor statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingMonitorStatisticProvider() {
	}

	public CreateBlockingMonitorStatisticProvider(final ResourceReader reader)
			throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingMonitorStatisticProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking monitor statistic provider for the synchronization trace";
	}

	/**
	 * Emits nothing, so the reader constructor, which reads nothing, restores an equal instance
	 * from the same stream position.
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}
}
