/*
 * Stands for the calling method statistic grouped by package tree in the network I/O trace as a
 * stateless resource name element. It carries no serialized data.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodStatisticByPackageTreeProvider implements ResourceNameElement {
	private static final String TAG = "create calling method statistic by package tree provider for the network I/O trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingMethodStatisticByPackageTreeProvider() {}
	
	public CreateCallingMethodStatisticByPackageTreeProvider(ResourceReader reader) throws IOException {}
	
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByPackageTreeProvider;
	}
	
	/**
	 * Hashes the constant toString text, so all instances share one value. That stays consistent
	 * with equals, which accepts any instance of this class.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling method statistic by package tree provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
