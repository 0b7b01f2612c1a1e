/*
 * Stateless marker for creating a blocked-calling method statistic arranged as a package tree. It
 * carries no data, so equality is a type check, hashCode uses the constant toString text, and
 * serialization writes and reads nothing.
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
public class CreateBlockedCallingMethodStatisticByPackageTreeController implements ResourceNameElement {

	private static final String TAG = "create blocked calling method statistic by package tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticByPackageTreeController() {
	}

	public CreateBlockedCallingMethodStatisticByPackageTreeController(ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockedCallingMethodStatisticByPackageTreeController;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a blocked calling method statistic by package tree controller for the synchronization trace";
	}

	/**
	 * Writes nothing; the reader constructor reads nothing, so both sides agree on an empty
	 * layout.
	 */
	public void write(ResourceWriter writer) throws IOException {

	}
}
