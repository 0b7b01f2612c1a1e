/*
 * Stands for the service statistic provider of the network I/O trace as a resource name element
 * with no fields. It serializes to nothing.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateServiceStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create service statistic provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateServiceStatisticProvider() {}
	
	public CreateServiceStatisticProvider(ResourceReader reader) throws IOException {}
	
	/**
	 * With no state to compare, any two instances are equal. Null or other types fail the
	 * instanceof check and give false.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateServiceStatisticProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "service statistic provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
