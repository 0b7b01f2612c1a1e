/*
 * Resource name element that holds no fields, so all instances are equal, share the hash of the
 * constant toString text, and serialize to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingThreadNameStatisticProvider implements
		ResourceNameElement {

	private static final String TAG = "create blocking calling thread name statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingThreadNameStatisticProvider() {
	}

	public CreateBlockingCallingThreadNameStatisticProvider(
			final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingCallingThreadNameStatisticProvider);
	}

	@Override
	public int hashCode() {
		// Because the hashed string never changes, every instance gets the same hash, consistent
		// with equals accepting any instance of this final class.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling thread name statistic provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
