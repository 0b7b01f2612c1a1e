/*
 * Marker for creating the blocking reentrant lock statistic of the synchronization trace. Because
 * it holds no state, it neither reads from nor writes to the resource streams, and all instances
 * are equal and share a hash.
 */
package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingReentrantLockStatistic implements ResourceNameElement {

	private static final String TAG = "create blocking reentrant lock statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingReentrantLockStatistic() {
	}

	/**
	 * Consumes no bytes; a reader positioned after this element is left unchanged.
	 */
	public CreateBlockingReentrantLockStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingReentrantLockStatistic;
	}

	/**
	 * Derived from the constant display text rather than from fields, since there are none.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking reentrant lock statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
