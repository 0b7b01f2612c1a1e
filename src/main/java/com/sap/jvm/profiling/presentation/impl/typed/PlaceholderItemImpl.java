/*
 * A tree item that shows only a text, sits at index 0 and holds no node. Its text can be changed
 * within the package after creation.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.viewer.tree.PlaceholderItem;

/**
 * Implementation of {@link PlaceholderItem}
 * 
 */
public final class PlaceholderItemImpl extends TreeModelItemImpl implements PlaceholderItem {

	private String text;

	public PlaceholderItemImpl(final TreeModelItemImpl parent, final boolean isSubItem, final String text) {
		super(parent, 0, IS_PLACEHOLDER_ITEM | (isSubItem ? IS_SUB_ITEM : 0));
		this.text = text;
	}

	void setText(final String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public TreeModelItemImpl copy(final TreeModelItemImpl newParent) {
		assert false;
		return null;
	}

	@Override
	public boolean containsNode(final Object node) {
		// It holds no node, so no node matches.
		return false;
	}
}
