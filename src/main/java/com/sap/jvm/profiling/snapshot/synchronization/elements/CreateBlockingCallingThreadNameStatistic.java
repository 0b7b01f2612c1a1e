/*
 * Marks that a blocking calling thread name statistic for the synchronization trace should be
 * created, with no payload. Nothing is read on construction and nothing is written, and any two
 * instances compare equal, so it serves only as a type-identified name.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingThreadNameStatistic implements ResourceNameElement {

	private static final String TAG = "create blocking calling thread name statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingThreadNameStatistic() {
	}

	/**
	 * Consumes nothing from the reader, mirroring the empty write.
	 */
	public CreateBlockingCallingThreadNameStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingCallingThreadNameStatistic;
	}

	/**
	 * Uses the constant display text, giving one hash for all equal instances.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling thread name statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
