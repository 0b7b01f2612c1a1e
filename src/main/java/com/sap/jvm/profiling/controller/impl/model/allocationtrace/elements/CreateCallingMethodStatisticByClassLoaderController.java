/*
 * Name element with no state for a calling method statistic by class loader controller of the
 * allocation trace. It reads and writes no data, and any instance equals any other one.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassLoaderController implements ResourceNameElement {

	private final static String	TAG	= "create calling method statistic by class loader controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCallingMethodStatisticByClassLoaderController() {
	}


	/**
	 * Nothing is consumed from the reader, because write puts nothing into the stream for this
	 * element.
	 */
	public CreateCallingMethodStatisticByClassLoaderController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByClassLoaderController;
	}


	/**
	 * The hash of the constant description is identical for every instance, which is consistent
	 * with equals, since it accepts any instance of this class.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a calling method statistic by class loader controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
}
