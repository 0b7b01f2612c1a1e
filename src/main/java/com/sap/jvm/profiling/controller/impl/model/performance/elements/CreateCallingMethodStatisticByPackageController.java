/*
 * Field-less resource element whose class is its only information: write emits nothing, the reader
 * constructor consumes nothing, and any two instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic by package controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticByPackageController() {
	}
	
	/**
	 * Consumes no bytes, mirroring the empty write, so this element occupies no payload in a
	 * stream.
	 */
	public CreateCallingMethodStatisticByPackageController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByPackageController;
	}

	/**
	 * Every instance returns the hash of the same toString text, as equal objects must; editing
	 * that text changes the hash, not the tag.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a calling method statistic by package controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
