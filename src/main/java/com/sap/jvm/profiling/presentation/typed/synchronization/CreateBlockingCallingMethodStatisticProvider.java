/*
 * Resource name element without state; its fixed tag, fixed display text, equality by class and
 * empty write and read together make all instances interchangeable.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticProvider implements
		ResourceNameElement {

	/**
	 * Reported by getTag and distinct from the toString text, which leaves out the leading word
	 * create.
	 */
	private static final String TAG = "create blocking calling method statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodStatisticProvider() {
	}

	/**
	 * Leaves the reader untouched, so a stream produced by the empty write is read back with
	 * nothing consumed.
	 */
	public CreateBlockingCallingMethodStatisticProvider(
			final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingCallingMethodStatisticProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling method statistic provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
