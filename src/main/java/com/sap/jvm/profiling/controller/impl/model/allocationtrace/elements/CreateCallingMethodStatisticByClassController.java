/*
 * Stands in a resource name for a calling method statistic by class controller of the allocation
 * trace. It has no fields, serialises to nothing, and counts all of its instances as equal.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassController implements ResourceNameElement {

	private final static String	TAG	= "create calling method statistic by class controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCallingMethodStatisticByClassController() {
	}


	/**
	 * Reads nothing, in step with the empty write.
	 */
	public CreateCallingMethodStatisticByClassController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByClassController;
	}


	/**
	 * Because toString never varies, all instances share this hash, which agrees with equals
	 * accepting any instance.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a calling method statistic by class controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}

}
