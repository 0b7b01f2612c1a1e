/*
 * Stateless element whose type carries all its meaning; no bytes are written or read for it, and
 * any two instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodTreeController implements ResourceNameElement {
	
	private static final String TAG = "create calling method tree controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCallingMethodTreeController() {
	}
	
	/**
	 * Reads nothing, keeping the stream aligned with the empty write.
	 */
	public CreateCallingMethodTreeController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodTreeController;
	}

	/**
	 * One hash for every instance, taken from the fixed toString text, matching the type-only
	 * equals.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a calling method tree controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
