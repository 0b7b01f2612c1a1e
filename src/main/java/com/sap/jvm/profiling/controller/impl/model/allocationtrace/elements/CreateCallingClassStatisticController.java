/*
 * Name element with no state for a calling class statistic controller of the allocation trace.
 * Instances hold no fields, write no bytes and are all equal to each other.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingClassStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create calling class statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCallingClassStatisticController() {
	}


	/**
	 * The reader is not touched, because write emits nothing.
	 */
	public CreateCallingClassStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCallingClassStatisticController;
	}


	/**
	 * A single fixed description means a single hash for every instance, which keeps it in line
	 * with equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a calling class statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
