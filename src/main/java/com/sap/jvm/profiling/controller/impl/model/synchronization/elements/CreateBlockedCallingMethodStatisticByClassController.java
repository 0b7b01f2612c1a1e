/*
 * Stateless marker for creating a blocked-calling method statistic grouped by class. It has no
 * fields, so its serialized form is empty: the reader constructor reads nothing and write writes
 * nothing, and both must change together if state is added.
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
public class CreateBlockedCallingMethodStatisticByClassController implements ResourceNameElement {

	private static final String TAG = "create blocked calling method statistic by class controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticByClassController() {
	}

	public CreateBlockedCallingMethodStatisticByClassController(ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is a pure type check; instances of subclasses also pass it, since the class is
		// not final.
		return obj instanceof CreateBlockedCallingMethodStatisticByClassController;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a blocked calling method statistic by class controller for the synchronization trace";
	}

	public void write(ResourceWriter writer) throws IOException {

	}
}
