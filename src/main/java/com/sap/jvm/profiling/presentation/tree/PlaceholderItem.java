package com.sap.jvm.profiling.presentation.tree;

/**
 * A place holder representing a single node of the filtered tree
 */
public interface PlaceholderItem extends TreeModelItem {
    
    /**
     * Get the node text
     */
    public String getText();

}
