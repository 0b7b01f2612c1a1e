/*
 * Name element with no state for a calling array length statistic controller of the allocation
 * trace. It has no data to serialise, and equality is decided only by class.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingArrayLengthStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create calling array length statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCallingArrayLengthStatisticController() {
	}


	/**
	 * Nothing is taken from the reader, matching write, which stores nothing.
	 */
	public CreateCallingArrayLengthStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCallingArrayLengthStatisticController;
	}


	/**
	 * Hashing the constant toString text gives all instances the same value, which is consistent
	 * with equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a calling array length statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
