/*
 * Stands for the host statistic provider of the network I/O trace as a stateless resource name
 * element. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateHostStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create host statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateHostStatisticProvider() {}
	
	/**
	 * Takes nothing from the reader. This matches write emitting nothing, so reading back yields
	 * an instance equal to any other.
	 */
	public CreateHostStatisticProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateHostStatisticProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "host statistic provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
