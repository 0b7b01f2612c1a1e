/*
 * Marks that a blocking calling thread id statistic for the synchronization trace should be
 * created; the class has no fields, so it carries no data. Its reader constructor consumes nothing
 * and write emits nothing, so every instance equals every other.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingThreadIdStatistic implements ResourceNameElement {

	private static final String TAG = "create blocking calling thread id statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingThreadIdStatistic() {
	}

	/**
	 * Reads no bytes, which matches write writing none.
	 */
	public CreateBlockingCallingThreadIdStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingCallingThreadIdStatistic;
	}

	/**
	 * Computed from the fixed toString text, so all instances share one hash, as equals requires.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling thread id statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
