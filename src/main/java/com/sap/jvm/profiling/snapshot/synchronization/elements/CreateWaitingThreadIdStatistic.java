package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless marker requesting the waiting thread id statistic of the synchronization trace.
 * Serialization reads and writes no bytes, and every instance equals every other.
 */
public final class CreateWaitingThreadIdStatistic implements ResourceNameElement {

	private static final String TAG = "create waiting thread id statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateWaitingThreadIdStatistic() {
	}

	/**
	 * Consumes no input, which is consistent with the empty write.
	 */
	public CreateWaitingThreadIdStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateWaitingThreadIdStatistic;
	}

	/**
	 * Every instance returns the hash of one constant string, which satisfies the equals contract.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "waiting thread id statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
