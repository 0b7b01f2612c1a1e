/*
 * Marks a resource name element that supplies a SocketFilter through getFilter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;

public interface SocketFilterElement extends ResourceNameElement {
	public SocketFilter getFilter();
}
