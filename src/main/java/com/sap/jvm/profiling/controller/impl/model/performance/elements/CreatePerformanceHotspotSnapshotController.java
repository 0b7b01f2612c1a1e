/*
 * Stateless element identified by type alone: no bytes are written or read for it, and all
 * instances compare equal.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreatePerformanceHotspotSnapshotController implements ResourceNameElement {
	
	private static final String TAG = "performance hotspot snapshot controller";

	public String getTag() {
		return TAG;
	}

	public CreatePerformanceHotspotSnapshotController() {
		
	}
	
	/**
	 * Reads no bytes, matching the empty write, so the reader position is unchanged.
	 */
	public CreatePerformanceHotspotSnapshotController(ResourceReader reader) throws IOException {
		
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CreatePerformanceHotspotSnapshotController;
	}

	/**
	 * Hash of the constant toString text, the same for every instance and consistent with equals.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "a performance hotspot snapshot controller";
	}

	public void write(ResourceWriter writer) throws IOException {
	}


}
