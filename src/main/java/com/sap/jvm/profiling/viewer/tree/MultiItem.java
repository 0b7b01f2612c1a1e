package com.sap.jvm.profiling.viewer.tree;

/**
 * A tree item standing for several underlying nodes at once.
 */
public interface MultiItem extends TreeModelItem
{
	/** returns the nodes or an empty array if there are no nodes */
	Object[] getNodes();
}
