package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Marker naming the blocking thread name statistic of the synchronization trace. It has no fields,
 * so reading and writing are both empty, and equality and hashing depend only on the class and its
 * constant text.
 */
public final class CreateBlockingThreadNameStatistic implements ResourceNameElement {

	private static final String TAG = "create blocking thread name statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingThreadNameStatistic() {
	}

	/**
	 * Reads nothing from the reader, so it mirrors write, which writes nothing.
	 */
	public CreateBlockingThreadNameStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingThreadNameStatistic;
	}

	/**
	 * Built from the constant toString value, so equal instances always share a hash.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking thread name statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
