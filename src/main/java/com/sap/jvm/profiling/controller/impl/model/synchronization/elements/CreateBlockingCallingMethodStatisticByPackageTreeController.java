/*
 * Names a request that has no parameters. The class holds no fields, so the reader constructor
 * consumes nothing from the stream and write emits nothing, leaving an empty serialized body.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticByPackageTreeController implements ResourceNameElement {
	
	static private final String TAG = "create blocking calling method statistic by package tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodStatisticByPackageTreeController() {
	}


	public CreateBlockingCallingMethodStatisticByPackageTreeController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Any instance equals any other because there is no state to compare. A null argument fails
	 * the instanceof test and yields false.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingCallingMethodStatisticByPackageTreeController;
	}

	
	/**
	 * Hashing the fixed toString text gives every instance the same hash, which keeps hashCode
	 * consistent with equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking calling method statistic by package tree controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
