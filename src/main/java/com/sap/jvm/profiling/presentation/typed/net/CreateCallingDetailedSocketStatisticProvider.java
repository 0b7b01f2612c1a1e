/*
 * Stands for the calling detailed socket statistic provider of the network I/O trace as a
 * stateless resource name element. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingDetailedSocketStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create calling detailed socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingDetailedSocketStatisticProvider() {}
	
	public CreateCallingDetailedSocketStatisticProvider(ResourceReader reader) throws IOException {}
	
	/**
	 * With no state to compare, any instance equals any other. A null argument fails the
	 * instanceof test and yields false.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingDetailedSocketStatisticProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling detailed socket statistic provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
