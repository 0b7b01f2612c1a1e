/*
 * Names the blocking event statistic of the synchronization trace as a stateless marker.
 * Serialization is empty in both directions, and equality depends only on the runtime class, so
 * every instance is equal to every other.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingEventStatistic implements ResourceNameElement {

	private static final String TAG = "create blocking event statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingEventStatistic() {
	}

	/**
	 * Reads nothing, so it stays symmetric with the empty write below.
	 */
	public CreateBlockingEventStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingEventStatistic;
	}

	/**
	 * Hashes the fixed toString text, so equal instances always hash alike.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking event statistic for the synchronization trace";
	}
	
	public void write(final ResourceWriter writer) throws IOException {
	}

}
