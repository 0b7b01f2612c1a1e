/*
 * Stands for the calling method statistic grouped by package in the network I/O trace as a
 * stateless resource name element. Its serialized form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageProvider implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by package provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingMethodStatisticByPackageProvider() {}
	
	public CreateCallingMethodStatisticByPackageProvider(ResourceReader reader) throws IOException {}
	
	/**
	 * Equality depends only on the runtime class. Every instance of this final class equals every
	 * other, and null or other types give false.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByPackageProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling method statistic by package provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
