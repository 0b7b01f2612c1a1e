/*
 * Stands as a resource name element with no fields: every instance equals every other, the hash
 * comes from the fixed toString text, and both serialization paths are empty.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByClassProvider implements ResourceNameElement {

	private static final String TAG = "create blocking calling method statistic by class provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodStatisticByClassProvider() {
	}

	/**
	 * Takes nothing from the reader, mirroring write, which emits nothing; adding data to one side
	 * needs the same change, in the same order, on the other.
	 */
	public CreateBlockingCallingMethodStatisticByClassProvider(
			final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingCallingMethodStatisticByClassProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling method statistic by class provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
