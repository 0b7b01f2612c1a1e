/*
 * Stateless element conveyed by type alone: nothing is written or read for it, and its instances
 * compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class CreateCompiledVsInterpretedController implements ResourceNameElement {
	
	private static final String TAG = "compiled vs. interoreted controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateCompiledVsInterpretedController() {
	}
	
	/**
	 * Reads no bytes, matching the empty write.
	 */
	public CreateCompiledVsInterpretedController(ResourceReader reader) throws IOException {
		
	}
	
	/**
	 * Because the class is not final, instanceof also accepts subclass instances as equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateCompiledVsInterpretedController;
	}

	/**
	 * One shared hash from the fixed toString text, consistent with equals.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a compiled vs. interpreted controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
