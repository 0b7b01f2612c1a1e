/*
 * Stateless marker for creating a blocked-called method statistic grouped by class loader. It has
 * no fields, so it serializes to zero bytes: the reader constructor reads nothing and write writes
 * nothing, and the two must stay in step if data is ever added.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * The create trace controller is responsible to create a statistic data structure for the trace recording.
 * 
 */
public final class CreateBlockedCalledMethodStatisticByClassLoaderController implements ResourceNameElement {

	private static final String TAG = "create blocked called method statistic by class loader controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledMethodStatisticByClassLoaderController() {
	}

	public CreateBlockedCalledMethodStatisticByClassLoaderController(ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockedCalledMethodStatisticByClassLoaderController;
	}

	@Override
	public int hashCode() {
		// The hash comes from the fixed toString text, giving all instances the same value,
		// consistent with equals treating any two instances as equal.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a blocked called method statistic by class loader controller for the synchronization trace";
	}

	public void write(ResourceWriter writer) throws IOException {

	}
}
