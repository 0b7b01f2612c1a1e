/*
 * Resource name element without fields, equal to any other instance of its class, hashed from its
 * constant display string, and serialized as nothing.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingThreadIdStatisticProvider implements
		ResourceNameElement {

	/**
	 * Returned by getTag; unlike toString, it begins with create.
	 */
	private static final String TAG = "create blocking thread id statistic provider";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingThreadIdStatisticProvider() {
	}

	/**
	 * Reads nothing from the reader, matching the empty write, so a round trip yields an equal
	 * instance.
	 */
	public CreateBlockingThreadIdStatisticProvider(final ResourceReader reader)
			throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingThreadIdStatisticProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking thread id statistic provider";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
