/*
 * One component of a ResourceName, with a string tag and its own serialization.
 */
package com.sap.jvm.profiling.resource;

import java.io.IOException;

public interface ResourceNameElement {
	boolean equals(Object o);
	int hashCode();
	String toString();
	
	void write(ResourceWriter writer) throws IOException;
	String getTag();
}
