/*
 * Represents a request with no arguments. Because the class has no fields, the reader constructor
 * reads no data and write outputs none.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingMonitorStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking monitor statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingMonitorStatisticController() {
	}


	public CreateBlockingMonitorStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Every instance equals every other since no state differs; the instanceof test rejects null.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingMonitorStatisticController;
	}

	
	/**
	 * The hash comes from the unchanging description text, so it is the same for all instances and
	 * agrees with equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking monitor statistic controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
