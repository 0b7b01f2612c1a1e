/*
 * Marks a resource name element that supplies a ThreadFilter; the elements in ThreadElements
 * implement it.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceNameElement;

public interface ThreadFilterElement extends ResourceNameElement {
	public ThreadFilter getFilter();
}
