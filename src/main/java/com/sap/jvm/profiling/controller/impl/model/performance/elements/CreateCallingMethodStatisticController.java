/*
 * Marker element with no fields: its class is the whole message, it round-trips through a writer
 * and reader as zero bytes, and all instances are equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticController implements ResourceNameElement {
	
	private static final String TAG = "create calling method statistic controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodStatisticController() {
	}
	
	/**
	 * Reads no bytes, the counterpart of the empty write.
	 */
	public CreateCallingMethodStatisticController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticController;
	}

	/**
	 * Constant per class because toString returns fixed text; this keeps equal instances hashing
	 * alike, and the tag is unaffected by edits to that text.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a calling method statistic controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
