/*
 * Builds a method parameter filter from the elements of a resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.MethodParameterFilterElement;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

public class NameExtractor {

	/**
	 * Creates the filter on the first method parameter filter element and lets each such element
	 * add itself, in name order. Returns null when the name has no such element.
	 */
	public static MethodParameterFilter getMethodParameterFilter(ResourceName name) {
		MethodParameterFilter mptFilter = null;
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof MethodParameterFilterElement) {
				if (mptFilter == null) {
					mptFilter = new MethodParameterFilter();
				}
				MethodParameterFilterElement filterElement = (MethodParameterFilterElement) element;
				filterElement.addToFilter(mptFilter);
			}
		}
		return mptFilter;
	}
	
}
