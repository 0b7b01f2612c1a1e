package com.sap.jvm.profiling.presentation.tree;

/**
 * A tree node representing a single node of the filtered tree
 */
public interface NormalItem extends TreeModelItem {
    
    /**
     * Return the node represented by this item
     */
    public Object getNode();

}
