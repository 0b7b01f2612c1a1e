/*
 * Resource name element with no state; instances are interchangeable, equal by class, hashed from
 * a constant string, and serialized as empty content.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateWaitingThreadIdStatisticProvider implements
		ResourceNameElement {
	private static final String TAG = "create waiting thread id statistic provider";

	public String getTag() {
		return TAG;
	}

	public CreateWaitingThreadIdStatisticProvider() {
	}

	public CreateWaitingThreadIdStatisticProvider(final ResourceReader reader)
			throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateWaitingThreadIdStatisticProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "waiting thread id statistic provider";
	}

	/**
	 * Writes nothing, so the reader constructor reads nothing; any data added here must be read
	 * back there in the same order.
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}
}
