/*
 * Stateless resource name element: with no fields, every instance equals every other, reading and
 * writing move no bytes, and getTag and toString return fixed texts.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByPackageTreeProvider
		implements ResourceNameElement {

	private static final String TAG = "create blocking calling method statistic by package tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodStatisticByPackageTreeProvider() {
	}

	/**
	 * Reads nothing from the reader, matching write, which emits nothing; a field added later must
	 * be read here in the order write emits it.
	 */
	public CreateBlockingCallingMethodStatisticByPackageTreeProvider(
			final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		// Because the class is final, this type check alone keeps equals symmetric.
		return (arg instanceof CreateBlockingCallingMethodStatisticByPackageTreeProvider);
	}

	@Override
	public int hashCode() {
		// Every instance returns the same hash, matching equals, which accepts any instance of
		// this final class.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling method statistic by package tree provider for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
