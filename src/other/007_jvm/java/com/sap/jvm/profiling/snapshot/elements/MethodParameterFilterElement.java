package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

/**
 * Adds filters to an existing method parameter filter
 */
public interface MethodParameterFilterElement {
	/**
	 * Implementations extend the passed filter in place. Nothing is returned, so the caller keeps
	 * the same instance.
	 */
	public void addToFilter(MethodParameterFilter filter);
}
