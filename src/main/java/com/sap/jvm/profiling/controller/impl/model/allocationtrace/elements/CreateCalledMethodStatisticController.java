/*
 * Name element with no state for a called method statistic controller of the allocation trace.
 * Instances are all equal, and none of them serialises any data.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create called method statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledMethodStatisticController() {
	}


	/**
	 * Reads nothing, because write writes nothing for this element.
	 */
	public CreateCalledMethodStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticController;
	}


	/**
	 * Taken from the unchanging toString text, so every instance hashes alike, matching equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called method statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
