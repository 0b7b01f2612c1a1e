/*
 * Stands for the calling method statistic grouped by class loader in the network I/O trace as a
 * stateless resource name element. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassLoaderProvider implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by class loader provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingMethodStatisticByClassLoaderProvider() {}
	
	/**
	 * Consumes no data from the reader. This matches write emitting none, so an element read back
	 * equals any instance built with the no-argument constructor.
	 */
	public CreateCallingMethodStatisticByClassLoaderProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByClassLoaderProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling method statistic by class loader provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
