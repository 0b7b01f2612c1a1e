/*
 * Stands for the calling method tree provider of the network I/O trace as a stateless resource
 * name element. It has nothing to serialize.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCallingMethodTreeProvider implements ResourceNameElement {
	private static final String TAG = "create calling method tree provider for the network io trace";

	public String getTag() {
		return TAG;
	}
	
	public CreateCallingMethodTreeProvider() {}
	
	public CreateCallingMethodTreeProvider(ResourceReader reader) throws IOException {}
	
	/**
	 * Every instance equals every other, since there is no state to tell them apart. Null or any
	 * other type returns false.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodTreeProvider;
	}
	
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return "calling method tree provider for the network I/O trace";
	}
	
	public void write(ResourceWriter writer) throws IOException {}
}
