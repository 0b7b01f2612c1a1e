/*
 * Identifies a parameterless request. There are no fields, so both serialization directions are
 * empty: the reader constructor reads no bytes and write writes none.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking calling method statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodStatisticController() {
	}


	public CreateBlockingCallingMethodStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * With no state, equality reduces to a type check, so all instances are interchangeable and
	 * null gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingCallingMethodStatisticController;
	}

	
	/**
	 * Every instance hashes the same constant toString text, so equal objects always share a hash.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking calling method statistic controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
