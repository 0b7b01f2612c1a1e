/*
 * Stateless marker for creating a blocked-called method statistic arranged as a package tree. It
 * carries no data, so its serialized form is empty: write outputs nothing and the reader
 * constructor consumes nothing from the reader.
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
public final class CreateBlockedCalledMethodStatisticByPackageTreeController implements ResourceNameElement {

	private static final String TAG = "create blocked called method statistic by package tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCalledMethodStatisticByPackageTreeController() {
	}

	public CreateBlockedCalledMethodStatisticByPackageTreeController(ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		// All instances are interchangeable, so equality is just a type check, and hashCode
		// returns the hash of the constant toString text.
		return obj instanceof CreateBlockedCalledMethodStatisticByPackageTreeController;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a blocked called method statistic by package tree controller for the synchronization trace";
	}

	public void write(ResourceWriter writer) throws IOException {

	}
}
