/*
 * Tree item that holds an array of nodes at index 0, with a fixed flag mask plus the sub-item bit
 * when requested.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.viewer.tree.SkippedChildrenItem;

public final class SkippedChildrenItemImpl extends MultiItemImpl implements SkippedChildrenItem {

	public SkippedChildrenItemImpl(TreeModelItemImpl parent, Object[] nodes, boolean isSubItem) {
		super(parent, 0, 0x108 | (isSubItem ? IS_SUB_ITEM : 0), nodes);
	}
	
    /**
     * The copy keeps nodes and sub-item flag, takes the new parent, and goes through copyState.
     */
    public SkippedChildrenItemImpl copy(TreeModelItemImpl newParent) {
    	SkippedChildrenItemImpl result = new SkippedChildrenItemImpl(newParent, getNodes(), isSubItem());
		copyState(result);
		return result;
	}
}
