/*
 * Stands for the calling method statistic provider of the network I/O trace as a resource name
 * element with no fields. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create calling method statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingMethodStatisticProvider() {}
	
	/**
	 * Reads nothing, mirroring write, which emits nothing. A deserialized instance is therefore
	 * equal to one made with the no-argument constructor.
	 */
	public CreateCallingMethodStatisticProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling method statistic provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
