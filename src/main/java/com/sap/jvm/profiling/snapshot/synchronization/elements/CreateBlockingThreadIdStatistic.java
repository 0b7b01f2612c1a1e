package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Marks creation of the blocking thread id statistic for the synchronization trace and carries no
 * payload. Both constructors leave the object empty, write emits nothing, and all instances are
 * equal.
 */
public final class CreateBlockingThreadIdStatistic implements ResourceNameElement {
	
	private static final String TAG = "create blocking thread id statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingThreadIdStatistic() {
	}

	/**
	 * No bytes are consumed, which keeps reading symmetric with write.
	 */
	public CreateBlockingThreadIdStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingThreadIdStatistic;
	}

	/**
	 * All instances hash to the hash of the same fixed string, as class-based equality needs.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking thread id statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
