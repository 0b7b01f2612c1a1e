package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Interface to combine tree children
 */
public interface TreeChildCombiner {
	/**
	 * @param children the child entries
	 * @return the number of children to combine
	 */
	public int getChildrenToCombineDescending(ProviderEntry[] children);
}
