/*
 * Stateless marker for creating a blocked-called method statistic grouped by package. Without
 * fields there is nothing to persist, so write leaves the writer untouched and the reader
 * constructor leaves the reader where it was. Equality is a plain type check, and hashCode hashes
 * the constant toString text.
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
public final class CreateBlockedCalledMethodStatisticByPackageController implements ResourceNameElement {

	private static final String TAG = "create blocked called method statistic by package controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledMethodStatisticByPackageController() {
	}

	public CreateBlockedCalledMethodStatisticByPackageController(ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		// Null fails the instanceof test and yields false; any instance of this class yields true.
		return obj instanceof CreateBlockedCalledMethodStatisticByPackageController;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a blocked called method statistic by package controller for the synchronization trace";
	}

	public void write(ResourceWriter writer) throws IOException {

	}
}
