/*
 * Empty resource name element that exposes a fixed tag through getTag. Instances are told apart
 * from other elements only by class, and neither write nor the reader constructor moves data.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingEventStatisticProvider implements
		ResourceNameElement {

	private static final String TAG = "create blocking event statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingEventStatisticProvider() {
	}

	/**
	 * Reads nothing, matching write; the two must change together and in the same order.
	 */
	public CreateBlockingEventStatisticProvider(final ResourceReader reader)
			throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingEventStatisticProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking event statistic provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
