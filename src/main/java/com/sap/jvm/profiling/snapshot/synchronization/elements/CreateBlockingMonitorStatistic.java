/*
 * Stateless marker requesting the blocking monitor statistic of the synchronization trace. It has
 * no fields: the reader constructor reads nothing and write writes nothing. Equality is by class
 * alone.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingMonitorStatistic implements ResourceNameElement {

	private static final String TAG = "create blocking monitor statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingMonitorStatistic() {
	}

	/**
	 * Reads no data, which keeps reading symmetric with write.
	 */
	public CreateBlockingMonitorStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingMonitorStatistic;
	}

	/**
	 * Every instance returns the hash of the same constant string, consistent with class-based
	 * equality.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking monitor statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
