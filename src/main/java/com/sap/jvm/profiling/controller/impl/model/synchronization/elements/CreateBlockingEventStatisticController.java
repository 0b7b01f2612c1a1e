/*
 * Names a request without parameters. No state exists, so serialization is empty: the reader
 * constructor reads nothing and write emits nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingEventStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking event statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingEventStatisticController() {
	}


	public CreateBlockingEventStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * With nothing to compare, any two instances are equal, and a null argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingEventStatisticController;
	}

	
	/**
	 * All instances hash the same constant toString text, which matches the all-equal equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking event statistic controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
