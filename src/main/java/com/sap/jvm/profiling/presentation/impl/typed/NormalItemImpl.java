/*
 * A tree item that wraps a single node. Its flags (has children, has sub-items, is a sub-item) are
 * packed into the state bits passed to the superclass, and copy rebuilds the item under a new
 * parent.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.viewer.tree.NormalItem;

/**
 * Implementation of {@link NormalItem}. Nodes are of class <code>Object</code>.
 * 
 */
public final class NormalItemImpl extends TreeModelItemImpl implements NormalItem {

	private final Object node;

	public NormalItemImpl(final TreeModelItemImpl parent, final int index, final Object node, final boolean hasChildren, final boolean hasSubItems, final boolean isSubItem) {
		super(parent, index, IS_NORMAL_ITEM | (hasChildren ? HAS_CHILDREN : 0) | (hasSubItems ? HAS_SUB_ITEMS : 0)
						| (isSubItem ? IS_SUB_ITEM : 0));
		this.node = node;
	}

	@Override
	public Object getNode() {
		return this.node;
	}

	@Override
	public NormalItemImpl copy(final TreeModelItemImpl newParent) {
		// Rebuilds the flags from the accessors, then lets copyState transfer the remaining
		// superclass state.
		final NormalItemImpl result = new NormalItemImpl(newParent, this.getIndex(), this.getNode(), this.hasChildren(), this.hasSubItems(), this.isSubItem());
		this.copyState(result);
		return result;
	}

	public boolean hasSkippedItemChild() {
		final TreeModelItemImpl[] subsOrChildren = this.getSubsOrChildren();
		// True only when the single child is a SkippedChildrenItemImpl; zero or several children
		// give false.
		if (subsOrChildren.length == 1) {
			return subsOrChildren[0] instanceof SkippedChildrenItemImpl;
		}
		return false;
	}

	@Override
	public boolean containsNode(final Object node) {
		return this.node == node;
	}
}
