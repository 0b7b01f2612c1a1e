/*
 * Stateless marker for creating a blocked-calling method statistic grouped by class loader.
 * Lacking fields, its instances all compare equal, hash to the value of the constant toString
 * text, and serialize to nothing in either direction.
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
public class CreateBlockedCallingMethodStatisticByClassLoaderController implements ResourceNameElement {

	private static final String TAG = "create blocked calling method statistic by class loader controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockedCallingMethodStatisticByClassLoaderController() {
	}

	/**
	 * The reader is left untouched, matching the empty write.
	 */
	public CreateBlockedCallingMethodStatisticByClassLoaderController(ResourceReader reader) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockedCallingMethodStatisticByClassLoaderController;
	}

	@Override
	public int hashCode() {
		// One shared hash for all instances keeps hashCode consistent with equals.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "a blocked calling method statistic by class loader controller for the synchronization trace";
	}

	public void write(ResourceWriter writer) throws IOException {

	}
}
