/*
 * Stands for the calling socket statistic provider of the network I/O trace as a resource name
 * element with no fields. It serializes to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingSocketStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create calling socket statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingSocketStatisticProvider() {}
	
	public CreateCallingSocketStatisticProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingSocketStatisticProvider;
	}
	
	/**
	 * The hash is fixed by the constant toString text, so all instances share it, in line with
	 * equals treating them all as equal.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling socket statistic provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
