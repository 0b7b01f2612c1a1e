package com.sap.jvm.profiling.presentation.tree;

/**
 * A tree item that represents nodes that are not in the filtered tree.
 */
public interface MultiItem extends TreeModelItem {
    
    /**
     * Return the nodes represented by this item
     */
    public Object[] getNodes();

}
