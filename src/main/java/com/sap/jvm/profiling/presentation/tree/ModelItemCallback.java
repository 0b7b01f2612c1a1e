package com.sap.jvm.profiling.presentation.tree;

/**
 * Interface for an iterator over all tree model items.
 */
public interface ModelItemCallback {
    
    /**
     * Process an item
     * @param item the item
     * @return <code>true</code> if iteration should continue
     */
    public boolean processItem(TreeModelItem item);

}
