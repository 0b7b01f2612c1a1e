package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Chooses which sibling entries a tree collapses into one combined node.
 */
public interface TreeChildCombiner {

	public boolean regardSortOrder();
	
    /**
     * Returns the indices of the items to combine into a node called '(combined items)'
     */
    public int[] getChildrenToCombine(ProviderEntry[] entries);
    
}
