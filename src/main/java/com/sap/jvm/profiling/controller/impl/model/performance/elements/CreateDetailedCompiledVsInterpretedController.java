/*
 * Field-less element whose class is its whole message; it serializes to zero bytes and every
 * instance equals every other.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class CreateDetailedCompiledVsInterpretedController implements ResourceNameElement {
	
	private static final String TAG = "detailed compiled vs. interoreted controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateDetailedCompiledVsInterpretedController() {
	}
	
	/**
	 * Consumes nothing, mirroring the empty write.
	 */
	public CreateDetailedCompiledVsInterpretedController(ResourceReader reader) throws IOException {
		
	}
	
	/**
	 * The class is not final, so instanceof also treats any subclass instance as equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateDetailedCompiledVsInterpretedController;
	}

	/**
	 * Hash of the constant toString text, identical for all instances.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a detailed compiled vs. interpreted controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
