package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Names the waiting thread name statistic of the synchronization trace as a marker with no data.
 * The reader constructor and write are both empty, and instances compare equal by class alone, so
 * any instance can stand for another.
 */
public final class CreateWaitingThreadNameStatistic implements ResourceNameElement {

	private static final String TAG = "create waiting thread name statistic for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateWaitingThreadNameStatistic() {
	}

	/**
	 * Reads no bytes, in step with the empty write.
	 */
	public CreateWaitingThreadNameStatistic(final ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateWaitingThreadNameStatistic;
	}

	/**
	 * Hash of the fixed display text, identical for all instances as equals requires.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "waiting thread name statistic for the synchronization trace";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}

}
