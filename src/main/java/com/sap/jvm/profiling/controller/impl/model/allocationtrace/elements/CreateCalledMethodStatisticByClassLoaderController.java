/*
 * Stands in a resource name for a called method statistic by class loader controller of the
 * allocation trace. It has no fields, writes no data, and treats all of its instances as equal.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticByClassLoaderController implements ResourceNameElement {

	private final static String	TAG	= "create called method statistic by class loader controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledMethodStatisticByClassLoaderController() {
	}


	/**
	 * Reads no bytes, which pairs with the empty write.
	 */
	public CreateCalledMethodStatisticByClassLoaderController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByClassLoaderController;
	}


	/**
	 * All instances return the same description, so all share a hash, as equals requires, because
	 * it accepts any instance of this class.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called method statistic by class loader controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
