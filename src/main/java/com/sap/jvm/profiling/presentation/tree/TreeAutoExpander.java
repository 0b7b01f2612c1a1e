package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Interface for automatically expanding items.
 */
public interface TreeAutoExpander {
    
    /**
     * Start a new descending expansion session
     * @return a new TreeAutoExpander that is used to perform expansion of a branch
     */
    public TreeAutoExpander start();
    
    /**
     * Check whether the first descending child of the list of children should be expanded.
     * The model is expected to allocate the array of children and should not worry about allocation time.
     * There's no guarantee about order in which nodes are visited as descending.
     * @param providerEntries a list of child entries
     */
    public boolean shouldExpandFirstDescending(ProviderEntry[] providerEntries);

}
