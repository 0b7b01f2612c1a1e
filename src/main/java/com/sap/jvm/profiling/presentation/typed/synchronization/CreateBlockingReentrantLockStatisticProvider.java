/*
 * Resource name element with no state, exposing a fixed tag and display text; any two instances
 * are equal and hash alike, and its serialized form is empty in both directions.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingReentrantLockStatisticProvider implements
		ResourceNameElement {

	private static final String TAG = "create blocking reentrant lock statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingReentrantLockStatisticProvider() {
	}

	/**
	 * Leaves the reader at its current position because write produced nothing to read; keep both
	 * in step if data is added.
	 */
	public CreateBlockingReentrantLockStatisticProvider(
			final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingReentrantLockStatisticProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking reentrant lock statistic provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
