/*
 * Marks a called method statistic by package tree controller of the allocation trace within a
 * resource name. It carries no fields, so reading and writing move no data, and any two instances
 * compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticByPackageTreeController implements ResourceNameElement {

	private final static String	TAG	= "create called method statistic by package tree controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledMethodStatisticByPackageTreeController() {
	}


	/**
	 * Consumes nothing from the reader, in line with the empty write.
	 */
	public CreateCalledMethodStatisticByPackageTreeController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByPackageTreeController;
	}


	/**
	 * The hash of the fixed description text is shared by every instance, which keeps it
	 * consistent with equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called method statistic by package tree controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
