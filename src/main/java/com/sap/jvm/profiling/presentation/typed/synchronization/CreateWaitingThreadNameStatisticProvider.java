/*
 * Resource name element that has no fields, exposes a fixed tag via getTag, compares equal to any
 * instance of its class, and moves no data on write or read.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateWaitingThreadNameStatisticProvider implements
		ResourceNameElement {

	private static final String TAG = "create waiting thread name statistic provider";

	public String getTag() {
		return TAG;
	}

	public CreateWaitingThreadNameStatisticProvider() {
	}

	public CreateWaitingThreadNameStatisticProvider(final ResourceReader reader)
			throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateWaitingThreadNameStatisticProvider);
	}

	@Override
	public int hashCode() {
		// Hashing the constant display text keeps the hash identical across instances, as equals
		// requires.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "waiting thread name statistic provider";
	}

	public void write(final ResourceWriter writer) throws IOException {
	}
}
