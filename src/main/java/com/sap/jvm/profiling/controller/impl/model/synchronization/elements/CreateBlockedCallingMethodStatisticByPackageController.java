/*
 * Stateless marker for creating a blocked-calling method statistic grouped by package. No state is
 * held, so write emits nothing and the reader constructor reads nothing, keeping the two sides of
 * serialization in step; hashCode hashes the constant toString text.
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
public class CreateBlockedCallingMethodStatisticByPackageController implements ResourceNameElement {

	private static final String TAG = "create blocked calling method statistic by package controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticByPackageController() {
	}

	public CreateBlockedCallingMethodStatisticByPackageController(ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		// Returns true for any instance of this class or a subclass, and false for null or any
		// other type.
		return obj instanceof CreateBlockedCallingMethodStatisticByPackageController;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a blocked calling method statistic by package controller for the synchronization trace";
	}

	public void write(ResourceWriter writer) throws IOException {

	}
}
