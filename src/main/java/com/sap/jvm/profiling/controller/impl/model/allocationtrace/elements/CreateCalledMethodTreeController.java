/*
 * Name element with no state for a called method tree controller of the allocation trace. It has
 * no payload in either direction of serialisation, and all instances are equal.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodTreeController implements ResourceNameElement {

	private final static String	TAG	= "create called method tree controller for the allocation trace";

	public String getTag() {
		return TAG;
	}


	public CreateCalledMethodTreeController() {
	}


	/**
	 * Nothing is read, mirroring write.
	 */
	public CreateCalledMethodTreeController(ResourceReader reader) throws IOException {
	}


	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodTreeController;
	}


	/**
	 * The constant description yields one hash for all instances, which is consistent with equals
	 * accepting any of them.
	 */
	public int hashCode() {
		return toString().hashCode();
	}


	public String toString() {
		return "a called method tree controller for the allocation trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}

}
