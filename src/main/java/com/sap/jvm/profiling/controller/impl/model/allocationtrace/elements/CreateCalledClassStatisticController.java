/*
 * Name element with no state for a called class statistic controller of the allocation trace. It
 * has no payload to read or write, and equality depends only on the class.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledClassStatisticController implements ResourceNameElement {

	private final static String	TAG	= "create called class statistic controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledClassStatisticController() {
	}


	/**
	 * Nothing is read, matching the empty write below.
	 */
	public CreateCalledClassStatisticController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledClassStatisticController;
	}


	/**
	 * The hash is taken from the constant description, so every instance shares it, just as every
	 * instance is equal.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called class statistic controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
