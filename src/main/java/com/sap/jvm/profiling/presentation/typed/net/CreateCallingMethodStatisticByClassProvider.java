/*
 * Stands for the calling method statistic grouped by class in the network I/O trace as a stateless
 * resource name element. Nothing is serialized.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByClassProvider implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by class provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingMethodStatisticByClassProvider() {}
	
	public CreateCallingMethodStatisticByClassProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByClassProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling method statistic by class provider for the network I/O trace";
	}
	
	/**
	 * Writes nothing because the class has no fields. The reader constructor correspondingly reads
	 * nothing, and both sides must change together if state is added.
	 */
	public void write(ResourceWriter writer) throws IOException {}
}
