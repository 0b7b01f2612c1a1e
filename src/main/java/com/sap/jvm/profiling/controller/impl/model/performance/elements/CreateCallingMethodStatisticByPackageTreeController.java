/*
 * Stateless element identified purely by its type; it carries no payload, so serializing writes
 * nothing and deserializing reads nothing, and every instance equals every other.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageTreeController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic by package tree controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticByPackageTreeController() {
	}
	
	/**
	 * Leaves the reader untouched because write emits no bytes for this element.
	 */
	public CreateCallingMethodStatisticByPackageTreeController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByPackageTreeController;
	}

	/**
	 * Derived from the constant toString string, so all instances share one hash code, consistent
	 * with equals testing only the type.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a calling method statistic by package tree controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
