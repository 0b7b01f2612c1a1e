package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Interface for combining a list of child nodes into an artificial node
 * Used only for collapsing nodes, never for hiding nodes (i.e. no skipped nodes or OtherChildNodes are produced)
 */
public interface TreeChildCombiner {
    
    /**
     * Returns the number of nodes to be combined descending list of children
     * There's no guarantee about order in which nodes are visited as descending.
     * @param children a list of child entries
     * @return the number of nodes to be combined
     */
    public int getChildrenToCombineDescending(ProviderEntry[] children);

}
