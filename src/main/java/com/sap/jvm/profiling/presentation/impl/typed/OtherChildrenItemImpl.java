/*
 * Tree item that holds an array of nodes and carries the other-children flag, plus the sub-item
 * flag when requested, in one bit mask.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.viewer.tree.OtherChildrenItem;

public final class OtherChildrenItemImpl extends MultiItemImpl implements OtherChildrenItem {

	public OtherChildrenItemImpl(TreeModelItemImpl parent, int index, Object[] nodes, boolean isSubItem) {
		super(parent, index, IS_OTHER_CHILDREN_ITEM | (isSubItem ? IS_SUB_ITEM : 0), nodes);
	}

	/**
	 * The copy keeps index, nodes and sub-item flag under the new parent, and copyState is then
	 * run on it.
	 */
	public OtherChildrenItemImpl copy(TreeModelItemImpl newParent) {
		OtherChildrenItemImpl result = new OtherChildrenItemImpl(newParent, getIndex(), getNodes(), isSubItem());
		copyState(result);
		return result;
	}
}
