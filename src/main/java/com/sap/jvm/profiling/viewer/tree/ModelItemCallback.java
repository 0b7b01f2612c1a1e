package com.sap.jvm.profiling.viewer.tree;

/**
 * Visitor over tree model items that can end the visit early.
 */
public interface ModelItemCallback
{
	/** returns whether the process should continue with more items */
	boolean processItem(TreeModelItem item); 
}
