/*
 * Name element with no state for a called method statistic by class controller of the allocation
 * trace. It reads and writes nothing, and equality is decided only by the instanceof test.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class CreateCalledMethodStatisticByClassController implements ResourceNameElement {

	private final static String	TAG	= "create called method statistic by class controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledMethodStatisticByClassController() {
	}


	/**
	 * Nothing is read here, as write emits nothing.
	 */
	public CreateCalledMethodStatisticByClassController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByClassController;
	}


	/**
	 * Hashing the fixed toString text gives every instance one shared hash, which is consistent
	 * with equals accepting any instance.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called method statistic by class controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}

}
