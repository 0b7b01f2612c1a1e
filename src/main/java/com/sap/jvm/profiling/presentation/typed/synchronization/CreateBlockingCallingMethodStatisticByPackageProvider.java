/*
 * Acts as a data-free resource name element whose identity is its class alone: equals accepts any
 * instance of the class, hashCode hashes the constant toString text, and write and the reader
 * constructor move no data.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByPackageProvider
		implements ResourceNameElement {

	private static final String TAG = "create blocking calling method statistic by package provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodStatisticByPackageProvider() {
	}

	public CreateBlockingCallingMethodStatisticByPackageProvider(
			final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingCallingMethodStatisticByPackageProvider);
	}

	@Override
	public int hashCode() {
		// All instances share one hash because the string is constant, which agrees with equals
		// treating them all as equal.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling method statistic by package provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
