/*
 * A tree item that stands for several nodes at once, held in the array given at construction.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.viewer.tree.MultiItem;

/**
 * Implementation for {@link MultiItem}
 * 
 */
public abstract class MultiItemImpl extends TreeModelItemImpl implements MultiItem {

	private final Object[] nodes;

	MultiItemImpl(final TreeModelItemImpl parent, final int index, final int state, final Object[] nodes) {
		super(parent, index, state);
		this.nodes = nodes;
	}

	@Override
	public Object[] getNodes() {
		return this.nodes;
	}

	@Override
	public boolean containsNode(final Object node) {
		// Compares by reference, so an equal but distinct object is not found.
		for (final Object curr : this.nodes) {
			if (curr == node) {
				return true;
			}
		}
		return false;
	}

}
