/*
 * Stateless element whose class is its only content; serialization writes and reads no bytes, and
 * its instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class CreateNativeVsNonNativeController implements ResourceNameElement {
	
	private static final String TAG = "native vs. non-native controller for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	public CreateNativeVsNonNativeController() {
	}
	
	/**
	 * Reads nothing, mirroring the empty write.
	 */
	public CreateNativeVsNonNativeController(ResourceReader reader) throws IOException {
		
	}
	
	/**
	 * Since the class is not final, instanceof also makes subclass instances equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateNativeVsNonNativeController;
	}

	/**
	 * Shared hash taken from the constant toString text.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a native vs. non-native controller for the performance hotspot trace";
	}

	public void write(ResourceWriter writer) throws IOException {
	}
}
