/*
 * Represents a parameterless request. Having no fields, it reads nothing in its reader constructor
 * and writes nothing in write, so its serialized body is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingThreadIdStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking calling thread id statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingThreadIdStatisticController() {
	}


	public CreateBlockingCallingThreadIdStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Since no state distinguishes instances, any two are equal; null fails instanceof and returns
	 * false.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingCallingThreadIdStatisticController;
	}

	
	/**
	 * The constant toString text is hashed, giving every instance one shared value that agrees
	 * with equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking calling thread id statistic controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
