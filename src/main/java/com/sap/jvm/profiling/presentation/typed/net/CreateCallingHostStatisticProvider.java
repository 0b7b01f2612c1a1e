/*
 * Stands for the calling host statistic provider of the network I/O trace as a resource name
 * element with no fields. It serializes to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingHostStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create calling host statistic provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingHostStatisticProvider() {}
	
	public CreateCallingHostStatisticProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingHostStatisticProvider;
	}
	
	/**
	 * Derived only from the constant toString text, so equal instances always hash alike. Changing
	 * that text changes every instance's hash.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling host statistic provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
