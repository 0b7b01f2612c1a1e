/*
 * Stands for the calling service statistic provider of the network I/O trace as a stateless
 * resource name element. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingServiceStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create calling service statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingServiceStatisticProvider() {}
	
	/**
	 * Consumes nothing from the reader. This matches write emitting nothing, so the read and write
	 * paths stay aligned.
	 */
	public CreateCallingServiceStatisticProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingServiceStatisticProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling service statistic provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
