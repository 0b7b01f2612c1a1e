package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless marker requesting the blocking thread cache of the synchronization trace. No data is
 * read or written, and equality depends only on the class, so any two instances are
 * interchangeable.
 */
public final class CreateBlockingThreadCache implements ResourceNameElement {

	private static final String TAG = "create blocking thread cache for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingThreadCache() {
	}

	/**
	 * Reads nothing, matching the empty write.
	 */
	public CreateBlockingThreadCache(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingThreadCache;
	}

	/**
	 * Hashes the toString text, a constant, so all instances share one hash code, in line with
	 * equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "class and stack statistic for the allocation trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
